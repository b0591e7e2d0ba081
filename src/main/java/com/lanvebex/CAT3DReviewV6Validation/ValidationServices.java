/*
 * Exposes validation read queries as POST endpoints. Each endpoint reads a JSON object from the
 * request body, opens an authenticated database context, and passes identifiers from that object
 * to a matching static Validation method. The result is turned into text with toString and
 * returned in an OK response. The reader and the context share one try-with-resources block, so
 * both are closed when the method exits, whether it returns or throws.
 */
package com.lanvebex.CAT3DReviewV6Validation;

import com.lanvebex.platform.restServices.RestService;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

/**
 * Each method's path is appended to this one, for example /service/getContexts.
 */
@Path("/service")
public class ValidationServices extends RestService {

	/**
	 * JSONLDCONTEXT and ATCONTEXT each hold a quoted JSON key with its trailing colon, in the form
	 * the key takes inside serialized JSON text.
	 */
	private static final String WIDGET_NAME = "widgetName";
	private static final String UPDATE_WIDGET = "updateWidget";
	private static final String JSONLDCONTEXT = "\"jsonldcontextoutput\":";
	private static final String ATCONTEXT = "\"@context\":";
	/**
	 * A null configuration map gives a factory with default settings.
	 */
	private static final JsonBuilderFactory JSON_BUILDER_FACTORY = Json.createBuilderFactory(null);

	@POST
	@Path("/getContexts")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetContexts(@Context HttpServletRequest request) throws Exception {

		// The context is declared second, so it is closed before the reader, and both are closed
		// only after the response has been built.
		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			// readObject throws if the body is not a single JSON object, and the exception
			// propagates out of the method through its throws clause.
			JsonObject jsonInput = jsonReader.readObject();


			// getString throws if sValidationId is missing or is not a string, so there is no
			// default id. toString runs while the context is still open.
			return Response.ok(Validation.getContexts(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

	@POST
	@Path("/getParticipantsMembers")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetParticipantsMembers(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getParticipantsMembers(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

    @POST
	@Path("/getValidatedObjects")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetValidatedObjects(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getValidatedObjects(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

	@POST
	@Path("/getMarkupsReplies")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetMarkupsReplies(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getMarkupsReplies(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

	/**
	 * getAll takes the same single sValidationId input as the narrower endpoints above.
	 */
	@POST
	@Path("/getAll")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetAll(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getAll(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

    @POST
	@Path("/getChecks")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetChecks(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getChecks(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

	@POST
	@Path("/getHighlights")
	@Produces({ "application/json", "application/ds-json" })
	public Response GetHighlights(@Context HttpServletRequest request) throws Exception {

		try (JsonReader jsonReader = Json.createReader(request.getInputStream());
				matrix.db.Context context = getAuthenticatedContext(request, true)) {

			JsonObject jsonInput = jsonReader.readObject();


			return Response.ok(Validation.getHighlights(context, jsonInput.getString("sValidationId")).toString()).build();
		}
	}

    @POST
    @Path("/getValidationFromHighlightId")
    @Produces({ "application/json", "application/ds-json" })

    public Response GetValidationFromHighlightId(@Context HttpServletRequest request) throws Exception {
        try (JsonReader jsonReader = Json.createReader(request.getInputStream());
                matrix.db.Context context = getAuthenticatedContext(request, true)) {
    
            JsonObject jsonInput = jsonReader.readObject();

            

            // Unlike the other single-id endpoints, this one reads the key sHighlightId, not
            // sValidationId.
            return Response.ok(Validation.getValidationFromHighlightId(context, jsonInput.getString("sHighlightId")).toString()).build();
        }
    }

	@POST
    @Path("/getValidationsFromObjectsIds")
    @Produces({ "application/json", "application/ds-json" })

    public Response getValidationsFromObjectsIds(@Context HttpServletRequest request) throws Exception {
        try (JsonReader jsonReader = Json.createReader(request.getInputStream());
                matrix.db.Context context = getAuthenticatedContext(request, true)) {
    
            JsonObject jsonInput = jsonReader.readObject();

            // Each list is optional: a missing key becomes null rather than an empty array, and
            // that null is passed on. A key that is present but holds something other than an
            // array makes getJsonArray throw a ClassCastException.
            JsonArray listHighlightId = jsonInput.containsKey("listHighlights") ? jsonInput.getJsonArray("listHighlights") : null;
            JsonArray listCheckIds = jsonInput.containsKey("listChecks") ? jsonInput.getJsonArray("listChecks") : null;
            JsonArray listIds = jsonInput.containsKey("listValidations") ? jsonInput.getJsonArray("listValidations") : null;
            
            

            // The lists are passed in a fixed order: highlights, checks, then validations. An
            // empty body object {} gives the call (context, null, null, null).
            return Response.ok(Validation.getValidationsFromObjectsIds(context, listHighlightId, listCheckIds, listIds).toString()).build();
        }
    }
}
