package com.lanvebex.CAT3DReviewV6Validation;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tree node around one JSON object. toString and merge write the children under a "children" key,
 * and both need nodeJson set first.
 */
public class ValidationNode {
    public JsonObject nodeJson;
    private List<ValidationNode> listChildren = new ArrayList<>();

    public ValidationNode() {}

    @Override
    public String toString() {
        // The child array has to go inside the object, so the closing brace is cut here and
        // appended again once the children are written.
        String result = nodeJson.toString();
        if (result != null && result.length() > 0 && result.charAt(result.length() -1) == '}')
            result = result.substring(0, result.length() -1); //removing the last }
        
        if (listChildren == null || listChildren.size() == 0)
            return result + "}"; //adding back the deleted }

        String resultChild = "[";

        for (ValidationNode vd : listChildren)
            resultChild += vd.toString() + ",";

        // The return above handles an empty list, so there is always a trailing comma here to drop.
        resultChild = resultChild.substring(0, resultChild.length() - 1) + "]"; // removing the last comma and adding back the ]
        result +=  ", \"children\" : " + resultChild;


        result += "}";  //adding back the deleted }

        return result;
    }

    /**
     * Builds a new object recursively and drops parentId at every level. A node without children
     * gets no "children" key.
     */
    public JsonObject merge() {
        JsonObjectBuilder builder = Json.createObjectBuilder();

        for (Map.Entry<String, JsonValue> entry : nodeJson.entrySet()) {
            String sKey = entry.getKey();

            if (!sKey.equals("parentId"))
                builder.add(sKey, entry.getValue());
        } // remove the parentId in the merge

        if (listChildren == null || listChildren.size() == 0)
            return builder.build(); 

        JsonArrayBuilder resultChild = Json.createArrayBuilder();

        for (ValidationNode vd : listChildren)
            resultChild.add(vd.merge());


        builder.add("children", resultChild);

        return builder.build();
    }

    public void addChild(ValidationNode vd) {
        listChildren.add(vd);
    }
    
}
