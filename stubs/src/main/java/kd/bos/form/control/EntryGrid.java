// Stand-in for the host platform's entry grid: the listeners of its link cells, and an editor per column (the
// fields of the entry that the grid's key names).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    public List<HyperLinkClickListener> getHyperLinkClickListeners() {
        return hyperLinkClickListeners;
    }

    public List<kd.bos.form.field.FieldEdit> getFieldEdits() {
        List<kd.bos.form.field.FieldEdit> edits = new ArrayList<>();
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty entry =
                ((kd.bos.host.FormView) view).getModel().getDataEntityType().getProperty(key);
        for (kd.bos.dataentity.metadata.IDataEntityProperty column : entry.getItemType().getProperties()) {
            kd.bos.form.field.FieldEdit edit = new kd.bos.form.field.FieldEdit();
            edit.setKey(column.getName());
            edit.setView(view);
            edits.add(edit);
        }
        return edits;
    }
}
