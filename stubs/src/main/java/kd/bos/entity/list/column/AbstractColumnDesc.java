// Stand-in for the host platform's description of a list column: the field it shows.
package kd.bos.entity.list.column;

public class AbstractColumnDesc {

    private final String fieldKey;

    public AbstractColumnDesc(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getKey() {
        return fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
