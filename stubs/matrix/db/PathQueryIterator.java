// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class PathQueryIterator implements Iterator<PathWithSelect> {
    private final Iterator<PathWithSelect> rows;

    PathQueryIterator(List<PathWithSelect> rows) {
        this.rows = rows.iterator();
    }

    public Iterator<PathWithSelect> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public PathWithSelect next() {
        return rows.next();
    }

    public void close() {}
}
