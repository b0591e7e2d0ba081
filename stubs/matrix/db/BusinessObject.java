// Stand-in for the platform's matrix.db API (not the vendor's code), over the in-memory Database.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
    protected final String id;

    public BusinessObject(String id) {
        this.id = id;
    }

    private JsonObject entry(Context context) throws MatrixException {
        JsonObject object = context.database().object(id);
        if (object == null)
            throw new MatrixException("No business object " + id);
        return object;
    }

    /** Access mask 1 asks for modify access; any other mask asks for read access. */
    public boolean checkAccess(Context context, short access) throws MatrixException {
        return context.database().select(id, access == 1 ? "current.access[modify]" : "current.access[read]").contains("TRUE");
    }

    public List<State> getStates(Context context) throws MatrixException {
        JsonObject object = entry(context);
        List<State> states = new ArrayList<>();
        for (JsonString name : object.getJsonArray("states").getValuesAs(JsonString.class))
            states.add(new State(name.getString(), name.getString().equals(object.getString("current", ""))));
        return states;
    }

    public User getOwner(Context context) throws MatrixException {
        return new User(entry(context).getString("owner", ""));
    }

    public ExpansionIterator getExpansionIterator(Context context, String relationshipPattern, String typePattern,
            StringList objectSelects, StringList relationshipSelects, boolean getTo, boolean getFrom,
            short recurseToLevel, String objectWhere, String relationshipWhere, short unused, boolean checkHidden,
            boolean preventDuplicates, short limit, boolean useCache, StringList objectList) throws MatrixException {
        return new ExpansionIterator(context.database().expand(id, relationshipPattern, objectSelects,
                relationshipSelects, getTo, getFrom, recurseToLevel, limit).iterator());
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            StringList selects) throws MatrixException {
        return getSelectBusinessObjectData(context, ids, selects, false);
    }

    /** One row per id, in the order given. */
    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            StringList selects, boolean useCache) throws MatrixException {
        BusinessObjectWithSelectList rows = new BusinessObjectWithSelectList();
        for (String id : ids)
            rows.add(new BusinessObjectWithSelect(id, context.database().selects(id, selects)));
        return rows;
    }
}
