package kd.bos.host;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

/** Rows for tests: saves one row of an entity from name/value pairs (references by id). */
public final class TestData {

    private TestData() {
    }

    public static DynamicObject row(String entity, Object... namesAndValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        Store.get().save(row);
        return row;
    }

    public static DynamicObject stored(String entity, long id) {
        return Store.get().load(entity, id);
    }
}
