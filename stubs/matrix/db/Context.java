// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import matrix.util.MatrixException;

/** A session on the stand-in database, which it reads afresh from the data file when opened. */
public class Context implements AutoCloseable {
    private final Database database;

    public Context() throws MatrixException {
        database = Database.load();
    }

    public Database database() {
        return database;
    }

    /** The stand-in database is read-only, so a transaction has nothing to keep or write. */
    public void start(boolean update) throws MatrixException {}

    public void commit() throws MatrixException {}

    @Override
    public void close() {}
}
