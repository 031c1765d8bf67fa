// Stand-in for the host platform's event before a page closes.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The stand-in asks nothing about unsaved changes when a page closes. */
    public void setCheckDataChange(boolean checkDataChange) {
    }
}
