/*
 * Stand-in for the platform: a transaction handle that records markRollback.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        // nothing to commit or roll back in memory
    }
}
