// Stand-in for the host platform's designed style of a control: its border, padding and margin.
package kd.bos.metadata.form;

import java.util.Map;

public class Style {

    private Border border;
    private Padding padding;
    private Margin margin;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    /** The sides of the style, as the control's metadata gives them. */
    void write(Map<String, Object> control) {
        if (border != null && !border.getSides().isEmpty()) {
            control.put("border", border.getSides());
        }
        if (padding != null && !padding.getSides().isEmpty()) {
            control.put("padding", padding.getSides());
        }
        if (margin != null && !margin.getSides().isEmpty()) {
            control.put("margin", margin.getSides());
        }
    }
}
