// Stand-in for the host platform's event before rows are imported into entries: the rows by entry (source)
// and each entry's import log (entry data map); rows that plugins remove are not imported.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class BeforeImportEntryEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Map<String, List<Object>> entryDataMap;

    public BeforeImportEntryEventArgs(Object source, Map<String, List<Object>> entryDataMap) {
        super(source);
        this.entryDataMap = entryDataMap;
    }

    public Map<String, List<Object>> getEntryDataMap() {
        return entryDataMap;
    }
}
