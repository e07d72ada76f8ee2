// Stand-in for the host platform's transactions: the in-memory store has none, so the handle does nothing.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
