// Stand-in for the host platform's selected rows of a list: their primary keys, in the order selected.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListSelectedRowCollection implements Iterable<ListSelectedRow> {

    private final List<Object> primaryKeyValues = new ArrayList<>();

    public ListSelectedRowCollection(List<Object> primaryKeyValues) {
        this.primaryKeyValues.addAll(primaryKeyValues);
    }

    public int size() {
        return primaryKeyValues.size();
    }

    public ListSelectedRow get(int index) {
        return new ListSelectedRow(primaryKeyValues.get(index));
    }

    public java.util.stream.Stream<ListSelectedRow> stream() {
        return primaryKeyValues.stream().map(ListSelectedRow::new);
    }

    public Object[] getPrimaryKeyValues() {
        return primaryKeyValues.toArray();
    }

    @Override
    public java.util.Iterator<ListSelectedRow> iterator() {
        return primaryKeyValues.stream().map(ListSelectedRow::new).iterator();
    }
}
