/*
 * Stand-in for the platform: transactions. The in-memory store has none; a handle only records
 * that a rollback was asked for.
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
