// Stand-in for the host platform's designed label of a page: its key, text, colours and style, as the
// control metadata that the page's label takes.
package kd.bos.metadata.form.control;

import java.util.Map;

public class LabelAp extends FieldAp {

    public void setRadius(String radius) {
        put("radius", radius);
    }

    public void setFontWeight(String fontWeight) {
        put("fontweight", fontWeight);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("text", control.remove("name"));
        return control;
    }
}
