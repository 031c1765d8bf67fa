// Stand-in for the host platform's grid of a bill list: the row whose link was clicked.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    public Object getFocusRowPkId() {
        return ((IListView) view).getFocusRowPkId();
    }
}
