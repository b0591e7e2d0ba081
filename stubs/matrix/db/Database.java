// Stand-in for the platform's PLM database (not the vendor's code): objects, relationships and
// semantic-relation paths held in memory, read from the JSON data file named by the system property
// validation.data (default stubs/sample-data.json). Every select is computed from that data.
package matrix.db;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

public final class Database {
    public static final String DATA_PROPERTY = "validation.data";
    private static final Pattern RELATIONSHIP_SELECT = Pattern.compile("(relationship|from|to)\\[([^\\]]+)\\](?:\\.(.+))?");

    private final Map<String, JsonObject> objects = new LinkedHashMap<>();
    private final Map<String, JsonObject> relationships = new LinkedHashMap<>();
    private final Map<String, JsonObject> paths = new LinkedHashMap<>();

    static Database load() throws MatrixException {
        String file = System.getProperty(DATA_PROPERTY, "stubs/sample-data.json");
        try (JsonReader reader = Json.createReader(new FileReader(file))) {
            JsonObject data = reader.readObject();
            Database db = new Database();
            index(data, "objects", db.objects);
            index(data, "relationships", db.relationships);
            index(data, "paths", db.paths);
            return db;
        } catch (IOException | RuntimeException e) {
            throw new MatrixException(e);
        }
    }

    private static void index(JsonObject data, String key, Map<String, JsonObject> into) {
        for (JsonObject entity : data.getJsonArray(key).getValuesAs(JsonObject.class))
            into.put(entity.getString("id"), entity);
    }

    /** The object's entry in the data file, or null when there is no such object. */
    public JsonObject object(String id) {
        return objects.get(id);
    }

    Iterable<JsonObject> paths() {
        return paths.values();
    }

    /** Every value of one select on an object, a relationship or a path. */
    public StringList select(String id, String select) {
        StringList values = new StringList();
        JsonObject path = paths.get(id), relationship = relationships.get(id), object = objects.get(id);
        if (select.equals("exists")) {
            values.add(object != null ? "TRUE" : "FALSE");
            return values;
        }
        if (path != null && select.startsWith("owner."))
            return select(path.getString("owner"), select.substring("owner.".length()));
        if (path != null && select.startsWith("element.")) {
            for (JsonString element : path.getJsonArray("elements").getValuesAs(JsonString.class))
                values.addAll(select(element.getString(), select.substring("element.".length())));
            return values;
        }
        int dot = select.indexOf('.');
        if (relationship != null && (select.startsWith("from.") || select.startsWith("to.")))
            return select(relationship.getString(select.substring(0, dot)), select.substring(dot + 1));
        JsonObject entity = path != null ? path : relationship != null ? relationship : object;
        if (entity == null)
            return values;
        Matcher connected = RELATIONSHIP_SELECT.matcher(select);
        if (connected.matches()) {
            List<String> ids = connectedRelationships(id, connected.group(1), connected.group(2));
            if (connected.group(3) == null)
                values.add(ids.isEmpty() ? "FALSE" : "TRUE");
            else
                for (String relationshipId : ids)
                    values.addAll(select(relationshipId, connected.group(3)));
        } else if (select.equals("physicalid")) {
            values.add(id);
        } else if (select.startsWith("attribute[")) {
            String name = select.substring("attribute[".length(), select.length() - 1);
            JsonObject attributes = entity.getJsonObject("attributes");
            if (attributes != null)
                for (Map.Entry<String, JsonValue> attribute : attributes.entrySet())
                    if (attribute.getKey().equals(name) || attribute.getKey().endsWith("." + name)) {
                        values.add(text(attribute.getValue()));
                        break;
                    }
        } else if (select.startsWith("current.access[")) {
            String access = select.substring("current.access[".length(), select.length() - 1);
            JsonArray granted = entity.getJsonArray("access");
            values.add(granted != null && granted.contains(Json.createValue(access)) ? "TRUE" : "FALSE");
        } else if (select.endsWith(".generic")) {
            values.add(entity.getString(select.substring(0, dot), ""));
        } else if (select.equals("paths.path.id")) {
            for (JsonObject owned : paths.values())
                if (owned.getString("owner").equals(id))
                    values.add(owned.getString("id"));
        } else if (entity.get(select) instanceof JsonString field) {
            values.add(field.getString());
        }
        return values;
    }

    private static String text(JsonValue value) {
        return value instanceof JsonString string ? string.getString() : value.toString();
    }

    /** Relationships of the type that touch the object: at either end, at their from end or at their to end. */
    private List<String> connectedRelationships(String id, String end, String type) {
        List<String> ids = new ArrayList<>();
        for (JsonObject relationship : relationships.values())
            if (relationship.getString("type").equals(type)
                    && (!end.equals("to") && relationship.getString("from").equals(id)
                        || !end.equals("from") && relationship.getString("to").equals(id)))
                ids.add(relationship.getString("id"));
        return ids;
    }

    Map<String, StringList> selects(String id, StringList selects) {
        Map<String, StringList> values = new LinkedHashMap<>();
        if (selects != null)
            for (String select : selects)
                values.put(select, select(id, select));
        return values;
    }

    boolean isRelationship(String id) {
        return relationships.containsKey(id);
    }

    /**
     * Walks the relationships whose type is in the comma-separated pattern, level by level, from
     * the object out along their from side (getFrom) or their to side (getTo). A recurseToLevel of
     * 0 walks every level; a limit of 0 keeps every row.
     */
    List<RelationshipWithSelect> expand(String id, String relationshipPattern, StringList objectSelects,
            StringList relationshipSelects, boolean getTo, boolean getFrom, short recurseToLevel, short limit) {
        Set<String> types = Set.of(relationshipPattern.split(","));
        List<RelationshipWithSelect> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>(List.of(id));
        List<String> level = List.of(id);
        for (int depth = 1; !level.isEmpty() && (recurseToLevel == 0 || depth <= recurseToLevel); depth++) {
            List<String> next = new ArrayList<>();
            for (String at : level)
                for (JsonObject relationship : relationships.values()) {
                    String from = relationship.getString("from"), to = relationship.getString("to");
                    String far = getFrom && from.equals(at) ? to : getTo && to.equals(at) ? from : null;
                    if (far == null || !types.contains(relationship.getString("type")))
                        continue;
                    rows.add(new RelationshipWithSelect(selects(relationship.getString("id"), relationshipSelects),
                            new BusinessObjectWithSelect(far, selects(far, objectSelects))));
                    if (seen.add(far))
                        next.add(far);
                }
            level = next;
        }
        return limit > 0 && rows.size() > limit ? rows.subList(0, limit) : rows;
    }
}
