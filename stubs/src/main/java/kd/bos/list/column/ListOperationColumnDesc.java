// Stand-in for the host platform's operation column of a list: its cells are operation items.
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {

    public ListOperationColumnDesc(String key) {
        super(key);
    }
}
