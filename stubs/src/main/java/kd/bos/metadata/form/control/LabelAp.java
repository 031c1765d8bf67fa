// Stand-in for the host platform's designed label of a page: its key, text, colours and style, as the
// control metadata that the page's label takes.
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Style;

public class LabelAp {

    private String key;
    private LocaleString name;
    private String foreColor;
    private String backColor;
    private Style style;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new HashMap<>();
        control.put("id", key);
        control.put("text", name == null ? null : name.getLocaleValue());
        control.put("forecolor", foreColor);
        control.put("backcolor", backColor);
        if (style != null && style.getBorder() != null) {
            control.put("border", style.getBorder().getSides());
        }
        return control;
    }
}
