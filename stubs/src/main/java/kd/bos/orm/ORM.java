// Stand-in for the host platform's ORM: new ids from the store's counter.
package kd.bos.orm;

import kd.bos.host.Store;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return Store.get().newId();
    }
}
