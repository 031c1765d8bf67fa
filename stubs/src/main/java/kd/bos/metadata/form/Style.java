// Stand-in for the host platform's designed style of a control: its border and padding.
package kd.bos.metadata.form;

public class Style {

    private Border border;
    private Padding padding;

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
}
