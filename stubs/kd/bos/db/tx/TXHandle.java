// Stand-in for the host platform's transaction handle: a no-op.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
