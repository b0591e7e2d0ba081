// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Iterator;

public class ExpansionIterator {
    private final Iterator<RelationshipWithSelect> rows;

    ExpansionIterator(Iterator<RelationshipWithSelect> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public RelationshipWithSelect next() {
        return rows.next();
    }

    public void close() {}
}
