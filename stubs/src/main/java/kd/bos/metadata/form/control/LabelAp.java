// Stand-in for the host platform's designed label of a page: its key, text, colours and style, as the
// control metadata that the page's label takes.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.Style;

public class LabelAp extends FieldAp {

    private String foreColor;
    private String backColor;
    private Style style;

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.remove("name");
        control.put("text", getName() == null ? null : getName().getLocaleValue());
        control.put("forecolor", foreColor);
        control.put("backcolor", backColor);
        if (style != null && style.getBorder() != null) {
            control.put("border", style.getBorder().getSides());
        }
        return control;
    }
}
