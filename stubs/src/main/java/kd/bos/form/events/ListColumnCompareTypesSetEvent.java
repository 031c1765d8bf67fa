// Stand-in for the host platform's event that sets the choices of a list column's filter: the combo items.
package kd.bos.form.events;

import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ListColumnCompareTypesSetEvent {

    private final String listFieldKey;
    private final List<ValueMapItem> comboItems;

    public ListColumnCompareTypesSetEvent(String listFieldKey, List<ValueMapItem> comboItems) {
        this.listFieldKey = listFieldKey;
        this.comboItems = comboItems;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
