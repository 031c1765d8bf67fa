// Stand-in for the host platform's transactions over the in-memory store: the outermost handle snapshots the
// store, and closing it restores the snapshot when any handle inside marked rollback.
package kd.bos.db.tx;

public final class TX {

    private TX() {
    }

    public static TXHandle required() {
        return TXHandle.open();
    }

    public static TXHandle required(String name) {
        return TXHandle.open();
    }

    public static TXHandle notSupported() {
        return TXHandle.detached();
    }
}
