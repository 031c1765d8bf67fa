// Stand-in for the host platform's field editor.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public String getFieldKey() {
        return key;
    }

    /** Shows or hides the field (an entry column) of that key. */
    public void setVisible(String fieldKey, boolean visible) {
        ((kd.bos.host.FormView) view).state(fieldKey, "visible", visible);
    }

    public void setMustInput(boolean mustInput) {
        state("mustinput", mustInput);
    }
}
