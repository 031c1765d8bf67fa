// Stand-in for the host platform's keyed value: a template column (key, title, formats, position).
package kd.bos.entity.datamodel;

public class KeyValue {

    private final String key;
    private final String value;
    private final Object[] formats;
    private final int index;

    public KeyValue(String key, String value, Object[] formats, int index) {
        this.key = key;
        this.value = value;
        this.formats = formats;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public Object[] getFormats() {
        return formats;
    }

    public int getIndex() {
        return index;
    }
}
