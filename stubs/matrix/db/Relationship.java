// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship {
    /** One row per id, in order; an id that is not a relationship gives a row whose selects are all "". */
    public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids,
            StringList selects, boolean useCache) throws MatrixException {
        RelationshipWithSelectList rows = new RelationshipWithSelectList();
        for (String id : ids)
            rows.add(new RelationshipWithSelect(context.database().isRelationship(id)
                    ? context.database().selects(id, selects) : Map.of(), null));
        return rows;
    }
}
