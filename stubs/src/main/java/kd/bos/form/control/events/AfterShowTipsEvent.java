// Stand-in for the host platform's event after a control's tips showed.
package kd.bos.form.control.events;

import java.util.EventObject;

public class AfterShowTipsEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public AfterShowTipsEvent(Object source) {
        super(source);
    }
}
