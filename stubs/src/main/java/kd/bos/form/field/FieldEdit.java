// Stand-in for the host platform's field editor.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        state("mustinput", mustInput);
    }
}
