/*
 * Host stand-in: a transaction scope. The in-memory store has no transactions, so a rollback has
 * nothing to undo.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
