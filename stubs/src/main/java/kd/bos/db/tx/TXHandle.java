// Stand-in for the host platform's transaction handle (see TX).
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import kd.bos.host.Store;

/**
 * Handles opened on one thread join the first one still open. Only that root keeps the snapshot
 * and the rollback flag, and the snapshot is restored when the root closes.
 */
public class TXHandle implements AutoCloseable {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final TXHandle outer;
    private final Map<String, Map<Long, Map<String, Object>>> snapshot;
    private boolean rollback;
    private boolean closed;

    private TXHandle(TXHandle outer) {
        this(outer, outer == null ? Store.get().snapshot() : null);
    }

    private TXHandle(TXHandle outer, Map<String, Map<Long, Map<String, Object>>> snapshot) {
        this.outer = outer;
        this.snapshot = snapshot;
    }

    /** A handle outside any transaction: it joins none and never rolls back. */
    static TXHandle detached() {
        return new TXHandle(null, null);
    }

    static TXHandle open() {
        Deque<TXHandle> open = OPEN.get();
        TXHandle handle = new TXHandle(open.isEmpty() ? null : open.peekLast().root());
        open.addLast(handle);
        return handle;
    }

    private TXHandle root() {
        return outer == null ? this : outer;
    }

    public void markRollback() {
        root().rollback = true;
    }

    public void setRollback(boolean rollback) {
        root().rollback = rollback;
    }

    /** The writes stay unless the outermost handle is marked for rollback. */
    public void commit() {
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        OPEN.get().remove(this);
        if (outer == null && rollback && snapshot != null) {
            Store.get().restore(snapshot);
        }
    }
}
