// Stand-in for the host platform's designed vector icon: its font icon, as control metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<VectorAp> {

    public void setfontClass(String fontClass) {
        put("fontclass", fontClass);
    }

    public void setNeedHoverClass(boolean needHoverClass) {
    }

    public void setHoverClass(String hoverClass) {
    }
}
