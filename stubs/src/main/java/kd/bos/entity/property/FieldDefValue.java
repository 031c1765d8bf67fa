// Stand-in for the host platform's default value of a field (the "defaults" of its entity's metadata).
package kd.bos.entity.property;

public class FieldDefValue {

    private final Object value;

    public FieldDefValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
