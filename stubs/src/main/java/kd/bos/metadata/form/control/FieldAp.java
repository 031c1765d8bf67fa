// Stand-in for the host platform's designed field of a page: its key, name and field (it becomes a field editor).
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldAp> {

    private Field field;

    public void setFireUpdEvt(boolean fireUpdEvt) {
    }

    public void setLock(String lock) {
    }

    public void setAutoWrap(boolean autoWrap) {
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
    }

    public void setShowTitle(boolean showTitle) {
        put("showtitle", showTitle);
    }

    public void setField(Object field) {
        this.field = field instanceof Field ? (Field) field : null;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        if (field != null) {
            control.put("field", field.createField());
        }
        return control;
    }
}
