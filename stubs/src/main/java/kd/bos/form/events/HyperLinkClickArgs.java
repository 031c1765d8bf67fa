// Stand-in for the host platform's click on a list row's link: cancelling it stops the bill from opening.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private boolean cancel;
    private HyperLinkClickEvent hyperLinkClickEvent;

    public HyperLinkClickArgs() {
    }

    public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
        this.hyperLinkClickEvent = hyperLinkClickEvent;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return hyperLinkClickEvent;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
