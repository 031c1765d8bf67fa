// Stand-in for the host platform's designed field of a page: its key and name (it becomes a field editor).
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FieldAp {

    private String key;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setId(String id) {
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getName() {
        return name;
    }

    public void setFireUpdEvt(boolean fireUpdEvt) {
    }

    public void setLock(String lock) {
    }

    public void setField(Object field) {
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }
}
