// Stand-in for the host platform's click on a list row's link: cancelling it stops the bill from opening.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
