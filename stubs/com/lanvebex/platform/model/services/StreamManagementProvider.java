// Stand-in for the platform's stream services (not the vendor's code): the streams of an object are
// the "streams" the data file lists for it, each with a name and whether it is the master.
package com.lanvebex.platform.model.services;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.itf.IStreamInformation;
import com.lanvebex.platform.model.itf.IStreamInformationList;
import com.lanvebex.platform.model.itf.nav.INavBusObject;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import matrix.db.Context;

public class StreamManagementProvider {
    public static StreamInformationServices getStreamInformationServices() {
        return new StreamInformationServices();
    }

    public static class StreamInformationServices {
        /** A stream list for each object that has streams; an object with none is not in the map. */
        public Map<INavBusObject, IStreamInformationList> getStreamInformations(Context context, List<INavBusObject> objects) {
            Map<INavBusObject, IStreamInformationList> streams = new LinkedHashMap<>();
            for (INavBusObject navObject : objects) {
                JsonObject object = context.database().object(navObject.getId());
                JsonArray list = object == null ? null : object.getJsonArray("streams");
                if (list != null && !list.isEmpty())
                    streams.put(navObject, () -> list.getValuesAs(JsonObject.class).stream()
                            .filter(stream -> stream.getBoolean("master", false))
                            .<IStreamInformation>map(stream -> () -> stream.getString("name"))
                            .findFirst().orElse(null));
            }
            return streams;
        }
    }
}
