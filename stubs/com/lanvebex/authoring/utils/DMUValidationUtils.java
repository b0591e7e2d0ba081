// Stand-in for the platform's authoring utilities (not the vendor's code).
package com.lanvebex.authoring.utils;

import jakarta.json.JsonObject;
import matrix.db.Context;

public class DMUValidationUtils {
    /** The DMU context URI that the database keeps for the object, "" when it has none. */
    public static String getDMUContextURI(Context context, String id, String kind) {
        JsonObject object = context.database().object(id);
        return object == null ? "" : object.getString("contextURI", "");
    }
}
