// Host stand-in: lets TXHandle snapshot and restore the store.
package kd.bos.host;

import java.util.Map;

public final class Transactions {

    private Transactions() {
    }

    public static Map<String, ?> snapshot() {
        return Store.get().snapshot();
    }

    @SuppressWarnings("unchecked")
    public static void restore(Map<String, ?> snapshot) {
        Store.get().restore((Map<String, Map<Long, Map<String, Object>>>) snapshot);
    }
}
