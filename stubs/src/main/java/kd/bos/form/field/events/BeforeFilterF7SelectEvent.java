// Stand-in for the host platform's event before a list's filter field opens its choices: the field and the
// parameters the choice list gets.
package kd.bos.form.field.events;

import java.util.HashMap;
import java.util.Map;

public class BeforeFilterF7SelectEvent {

    private final String fieldName;
    private final Map<String, Object> customParams = new HashMap<>();

    public BeforeFilterF7SelectEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
