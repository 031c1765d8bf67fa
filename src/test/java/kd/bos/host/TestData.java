/*
 * Static helpers shared by tests, each working on the in-memory Store or the Host.
 */
package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.list.ListShowParameter;

/** Rows for tests: saves one row of an entity from name/value pairs (references by id); opens a list; checks the journal. */
public final class TestData {

    /**
     * No instances; only the static helpers are used.
     */
    private TestData() {
    }

    public static DynamicObject row(String entity, Object... namesAndValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Arguments are read as name then value; an odd count throws
        // ArrayIndexOutOfBoundsException, and a non-string name throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        // Saved at once, so later loads and queries in the same test see the row.
        Store.get().save(row);
        return row;
    }

    public static DynamicObject stored(String entity, long id) {
        return Store.get().load(entity, id);
    }

    public static ListView list(String formId, String billFormId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(billFormId);
        // The cast assumes a list parameter opens a ListView.
        return (ListView) Host.get().open(parameter, null);
    }

    public static void assertShown(String text) {
        List<String> journal = Host.get().journal();
        // Passes if any journal line contains the text; the failure message lists the whole
        // journal.
        assertTrue(journal.stream().anyMatch(line -> line.contains(text)), text + " not in " + journal);
    }
}
