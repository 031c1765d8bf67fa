// Stand-in for the host platform's app cache: one in-memory map per cache name, for the run.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String name) {
        return CACHES.computeIfAbsent(name, key -> new HRAppCache());
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
