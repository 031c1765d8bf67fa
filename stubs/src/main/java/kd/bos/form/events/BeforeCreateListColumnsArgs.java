// Stand-in for the host platform's event before a list creates its columns.
package kd.bos.form.events;

import java.util.Map;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {

    private final Map<String, IListColumn> columns;

    public BeforeCreateListColumnsArgs(Map<String, IListColumn> columns) {
        this.columns = columns;
    }

    public IListColumn getListColumn(String key) {
        return columns.get(key);
    }

    public java.util.List<IListColumn> getListColumns() {
        return new java.util.ArrayList<>(columns.values());
    }
}
