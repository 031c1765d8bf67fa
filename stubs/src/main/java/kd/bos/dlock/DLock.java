// Stand-in for the host platform's distributed lock. Nothing in a run of this stand-in takes a lock, so
// there is nothing to release.
package kd.bos.dlock;

public final class DLock {

    private DLock() {
    }

    public static void forceUnlock(String[] keys) {
        // no lock is held in a single-process run
    }
}
