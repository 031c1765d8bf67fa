// Stand-in for the host platform's basedata field editor: listeners before its choice list (F7) opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    /** The reference field the editor edits. */
    public kd.bos.entity.property.BasedataProp getProperty() {
        kd.bos.entity.property.BasedataProp property = new kd.bos.entity.property.BasedataProp();
        property.setName(key);
        kd.bos.dataentity.metadata.dynamicobject.DynamicProperty field = kd.bos.host.Pages.property(
                (kd.bos.host.FormView) view, key);
        property.setBaseEntityId(field.getRefEntity());
        return property;
    }
}
