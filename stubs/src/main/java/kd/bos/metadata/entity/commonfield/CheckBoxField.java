// Stand-in for the host platform's designed check box field.
package kd.bos.metadata.entity.commonfield;

public class CheckBoxField extends Field {

    public void setShowStyle(int showStyle) {
    }
}
