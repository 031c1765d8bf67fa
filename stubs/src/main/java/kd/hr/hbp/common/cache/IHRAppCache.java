// Stand-in for the host platform's app cache.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void remove(String key);
}
