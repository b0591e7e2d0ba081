// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import jakarta.json.JsonObject;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Finds the paths of the type set whose where expression holds: terms joined by &&, each
 * select==value with the value bare or in single quotes, true when the select has a value equal to it.
 */
public class PathQuery {
    private String pathType = "";
    private String whereExpression = "";

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    public void setWhereExpression(String whereExpression) {
        this.whereExpression = whereExpression;
    }

    public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy,
            boolean useCache) throws MatrixException {
        Database database = context.database();
        List<PathWithSelect> rows = new ArrayList<>();
        for (JsonObject path : database.paths()) {
            String id = path.getString("id");
            if (path.getString("type", "SemanticRelation").equals(pathType) && matches(database, id))
                rows.add(new PathWithSelect(database.selects(id, selects)));
        }
        return new PathQueryIterator(rows);
    }

    private boolean matches(Database database, String pathId) throws MatrixException {
        for (String term : whereExpression.split("&&")) {
            String[] sides = term.split("==", 2);
            if (sides.length != 2)
                throw new MatrixException("Unreadable where term: " + term);
            String value = sides[1].trim();
            if (value.length() > 1 && value.startsWith("'") && value.endsWith("'"))
                value = value.substring(1, value.length() - 1);
            if (!database.select(pathId, sides[0].trim()).contains(value))
                return false;
        }
        return true;
    }
}
