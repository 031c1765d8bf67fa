// Stand-in for the host platform's request context: the signed-in user, set by the runner's `login` command
// (nobody, id 0, until then).
package kd.bos.context;

public final class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    private RequestContext() {
    }

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
