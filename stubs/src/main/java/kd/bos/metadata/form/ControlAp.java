// Stand-in for the host platform's designed control: its key, name and the properties the client draws it
// with (size, flex, colours, style), as control metadata.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp<T extends ControlAp<?>> {

    private String key;
    private LocaleString name;
    private Style style;
    private final Map<String, Object> properties = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The id is ignored in this stub, unlike the platform's control, which keeps it.
     */
    public void setId(String id) {
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /** A property the client draws the control with. */
    public void put(String property, Object value) {
        properties.put(property, value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value);
    }

    public void setWidth(LocaleString width) {
        put("width", width);
    }

    public void setHeight(LocaleString height) {
        put("height", height);
    }

    public void setGrow(int grow) {
        put("grow", grow);
    }

    public void setShrink(int shrink) {
        put("shrink", shrink);
    }

    public void setHidden(boolean hidden) {
        put("hidden", hidden);
    }

    public void setForeColor(String foreColor) {
        put("forecolor", foreColor);
    }

    public void setBackColor(String backColor) {
        put("backcolor", backColor);
    }

    public void setFontSize(int fontSize) {
        put("fontsize", fontSize);
    }

    public void setClickable(boolean clickable) {
        put("clickable", clickable);
    }

    public void setAlignSelf(String alignSelf) {
        put("alignself", alignSelf);
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        control.putAll(properties);
        if (style != null) {
            style.write(control);
        }
        return control;
    }
}
