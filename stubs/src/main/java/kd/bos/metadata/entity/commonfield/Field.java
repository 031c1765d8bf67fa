// Stand-in for the host platform's designed field of an entity behind a drawn field: its key and default value.
package kd.bos.metadata.entity.commonfield;

import java.util.LinkedHashMap;
import java.util.Map;

public class Field {

    private String key;
    private Object defValue;

    public void setId(String id) {
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFieldName(String fieldName) {
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public Map<String, Object> createField() {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("key", key);
        field.put("defvalue", defValue);
        return field;
    }
}
