// Stand-in for the host platform's HR custom image: a picture with a delete mark, drawn as a custom control
// whose delete fires the page's custom event with the control's key.
package kd.hr.hbp.common.customControl;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class CustomImageAp {

    private final ControlAp<?> control = new ControlAp<>();

    public void setId(String id) {
    }

    public void setKey(String key) {
        control.setKey(key);
        control.put("type", "customimage");
    }

    public void setWidth(LocaleString width) {
        control.setWidth(width);
    }

    public void setHeight(LocaleString height) {
        control.setHeight(height);
    }

    public void setPath(String path) {
        control.put("path", path);
    }

    public void setDelStyle(String delStyle) {
        control.put("delstyle", delStyle);
    }

    public ControlAp<?> getCustomControlAp() {
        return control;
    }
}
