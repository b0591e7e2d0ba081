// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import matrix.util.MatrixException;

/** A session on the stand-in database, which it reads afresh from the data file when opened. */
public class Context implements AutoCloseable {
    private final Database database;
    private boolean transactionActive;

    public Context() throws MatrixException {
        database = Database.load();
    }

    public Database database() {
        return database;
    }

    /** The stand-in database is read-only, so a transaction only marks whether one is open. */
    public void start(boolean update) throws MatrixException {
        transactionActive = true;
    }

    public void commit() throws MatrixException {
        transactionActive = false;
    }

    public void abort() throws MatrixException {
        transactionActive = false;
    }

    public boolean isTransactionActive() {
        return transactionActive;
    }

    @Override
    public void close() {}
}
