/*
 * Starts an embedded Jetty server on a free loopback port that hosts ValidationServiceModeler
 * through Jersey, then each test POSTs a JSON body to one endpoint and checks the JSON reply. The
 * static fields server and base are set once in start() and shared by every test. post, call and
 * ofValidation are layered helpers: raw request, then status check and parse, then the common body
 * with one validation id. The data-file property is set before anything opens a Context, so every
 * request and the direct getConnections call read the same test data.
 */
package com.lanvebex.CAT3DReviewV6Validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonStructure;
import matrix.db.Context;
import matrix.db.Database;

/** Serves ValidationServiceModeler over HTTP on a loopback port, on the data in test-data.json. */
class ValidationServicesTest {
    private static Server server;
    /**
     * Ends with a slash, so an endpoint name appended by plain concatenation becomes the last path
     * segment, e.g. base + "getAll" gives .../resources/validation/service/getAll.
     */
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Database.load reads this property each time a Context is constructed, and the
        // RestService stub creates a new Context per request, so it must be set before the first
        // request is served.
        System.setProperty(Database.DATA_PROPERTY, "src/test/resources/test-data.json");
        // Port 0 lets the operating system pick a free port; the real port is only known from
        // server.getURI() after start().
        server = new Server(0);
        ServletContextHandler handler = new ServletContextHandler();
        // Jersey's ServletContainer serves the resource classes that the application names, under
        // every path below /resources/validation/.
        handler.addServlet(new ServletHolder(new ServletContainer(ResourceConfig.forApplication(new ValidationServiceModeler()))),
                "/resources/validation/*");
        server.setHandler(handler);
        server.start();
        // A path starting with a slash replaces the server URI's whole path, so base does not
        // depend on what getURI() returns as its path.
        base = server.getURI().resolve("/resources/validation/service/").toString();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Returns the response without checking its status, so a test can look at an error reply such
     * as the 500 below.
     */
    private static HttpResponse<String> post(String endpoint, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + endpoint))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Passing the body as the assertion message shows the server's reply when the status is not
     * 200. The parse returns an object or an array, and the caller casts it to whichever one the
     * endpoint answers.
     */
    private static JsonStructure call(String endpoint, String body) throws Exception {
        HttpResponse<String> response = post(endpoint, body);
        assertEquals(200, response.statusCode(), response.body());
        return Json.createReader(new StringReader(response.body())).read();
    }

    private static JsonStructure ofValidation(String endpoint, String id) throws Exception {
        // For id "V1" the body is {"sValidationId":"V1"}.
        return call(endpoint, "{\"sValidationId\":\"" + id + "\"}");
    }

    /**
     * Indexes nodes by their "id" string; Collectors.toMap throws on a repeated id, so a reply
     * that lists a node twice fails the test.
     */
    private static Map<String, JsonObject> byId(JsonArray nodes) {
        return nodes.getValuesAs(JsonObject.class).stream().collect(Collectors.toMap(n -> n.getString("id"), Function.identity()));
    }

    @Test
    void getAllNestsRepliesUnderMarkupsAndRequirementsUnderChecks() throws Exception {
        JsonObject root = (JsonObject) ofValidation("getAll", "V1");
        assertEquals("true", root.getString("modifyAccess"));
        assertEquals("InWork", root.getString("currentState"));
        Map<String, JsonObject> children = byId(root.getJsonArray("children"));
        // The ids are sorted before the comparison, so only which children appear is checked, not
        // their order.
        assertEquals(List.of("C1", "D1", "H1", "K1", "M1", "P1", "W1", "W2", "W3"), children.keySet().stream().sorted().toList());
        // The first child of markup M1 must be its reply RP, and the first child of check K1 must
        // be Q1.
        assertEquals("RP", children.get("M1").getJsonArray("children").getJsonObject(0).getString("id"));
        assertEquals("Reply", children.get("M1").getJsonArray("children").getJsonObject(0).getString("type"));
        assertEquals("Q1", children.get("K1").getJsonArray("children").getJsonObject(0).getString("id"));
    }

    @Test
    void getAllLeavesOutTheContextNodeWhenThereIsAContextUri() throws Exception {
        JsonObject root = (JsonObject) ofValidation("getAll", "V2");
        assertEquals("dmu://context/2", root.getString("contextURI"));
        assertEquals("false", root.getString("modifyAccess"));
        // Searches the serialized text of the whole children array, so a context node nested at
        // any depth also fails the test.
        assertFalse(root.getJsonArray("children").toString().contains("DMUValidationContext"));
    }

    @Test
    void getContextsFallsBackToTitleAndFlagsModifyAccess() throws Exception {
        JsonObject node = (JsonObject) ofValidation("getContexts", "V1");
        assertEquals("C1", node.getString("id"));
        Map<String, JsonObject> contexts = byId(node.getJsonArray("contexts"));
        assertEquals(List.of("X1", "X2"), contexts.keySet().stream().sorted().toList());
        assertEquals("Named", contexts.get("X1").getString("name"));
        assertEquals(1, contexts.get("X1").getInt("access"));
        // Read through getJsonNumber as a long, because the value is too large for getInt.
        assertEquals(1767225600000L, contexts.get("X1").getJsonNumber("created").longValue());
        assertEquals("Titled", contexts.get("X2").getString("name"));
        // Without modify access the key is left out altogether rather than set to 0.
        assertFalse(contexts.get("X2").containsKey("access"));
    }

    @Test
    void getParticipantsMembersFindsTheParticipantsNode() throws Exception {
        assertEquals("P1", ((JsonObject) ofValidation("getParticipantsMembers", "V1")).getString("id"));
    }

    @Test
    void getValidatedObjectsReadsInstancePathsLoneReferencesAndDocuments() throws Exception {
        JsonObject node = (JsonObject) ofValidation("getValidatedObjects", "V1");
        assertEquals("D1", node.getString("id"));
        JsonArray paths = node.getJsonArray("validatedObjects");
        // The three paths are checked in order: an alternating reference and instance path, then a
        // reference with no instance, then a document path.
        assertEquals(3, paths.size());
        assertEquals("[\"R0\",\"I1\",\"R1\",\"I2\",\"R2\"]", paths.getJsonObject(0).getJsonArray("PathElements").toString());
        assertEquals("Leaf.1", paths.getJsonObject(0).getString("instanceName"));
        assertEquals("Leaf", paths.getJsonObject(0).getString("referenceName"));
        assertEquals("[\"R3\"]", paths.getJsonObject(1).getJsonArray("PathElements").toString());
        assertEquals("Lone", paths.getJsonObject(1).getString("referenceName"));
        assertFalse(paths.getJsonObject(1).containsKey("instanceName"));
        assertEquals("[\"DOC\",\"Q1\"]", paths.getJsonObject(2).getJsonArray("PathElements").toString());
        assertEquals("Spec", paths.getJsonObject(2).getString("referenceName"));
    }

    @Test
    void getMarkupsRepliesTellsMarkupKindsAndStreams() throws Exception {
        Map<String, JsonObject> markups = byId((JsonArray) ofValidation("getMarkupsReplies", "V1"));
        assertEquals("Markup", markups.get("M1").getString("type"));
        assertEquals("Reply", markups.get("M1").getJsonArray("children").getJsonObject(0).getString("type"));
        // Each row holds a markup id, its expected webMarkup, and its expected nostream, all as
        // strings; the id is passed as the message so a failure names the markup.
        for (String[] expected : new String[][] {{"W1", "true", "false"}, {"W2", "false", "false"}, {"W3", "true", "true"}}) {
            JsonObject markup = markups.get(expected[0]);
            assertEquals("ReviewMarkup", markup.getString("type"));
            assertEquals(expected[1], markup.getString("webMarkup"), expected[0]);
            assertEquals(expected[2], markup.getString("nostream"), expected[0]);
        }
    }

    @Test
    void getChecksListsTheChecks() throws Exception {
        JsonObject check = ((JsonArray) ofValidation("getChecks", "V1")).getJsonObject(0);
        assertEquals("K1", check.getString("id"));
        assertEquals("KO", check.getString("state"));
        assertEquals("V1", check.getString("parentId"));
    }

    @Test
    void getHighlightsLinksMarkupCheckAndChangeAction() throws Exception {
        JsonArray highlights = (JsonArray) ofValidation("getHighlights", "V1");
        assertEquals(1, highlights.size());
        JsonObject highlight = highlights.getJsonObject(0);
        assertEquals("W1", highlight.getString("repRefMarkupId"));
        assertEquals("[\"K1\"]", highlight.getJsonArray("associatedCheck").toString());
        assertEquals("Widen arch", highlight.getJsonArray("ChangeAction").getJsonObject(0).getString("name"));
        // Only the change-action link is expected, so the Issue key must be absent.
        assertFalse(highlight.containsKey("Issue"));
    }

    @Test
    void getValidationFromHighlightIdAnswersTheOwningValidation() throws Exception {
        assertEquals("Review 1", ((JsonObject) call("getValidationFromHighlightId", "{\"sHighlightId\":\"H1\"}")).getString("name"));
    }

    @Test
    void getValidationsFromObjectsIdsFetchesEachValidationOnceAndRejectsAnEmptyBody() throws Exception {
        JsonObject result = (JsonObject) call("getValidationsFromObjectsIds",
                "{\"listHighlights\":[\"H1\"],\"listChecks\":[\"K1\"],\"listValidations\":[\"V1\",\"V2\"]}");
        // H1 and K1 also lead to V1, yet V1 must appear once, and V1 and V2 must come in the order
        // given.
        assertEquals(List.of("V1", "V2"), result.getJsonArray("validations").getValuesAs(JsonObject.class).stream().map(v -> v.getString("id")).toList());
        assertEquals("V1", result.getJsonArray("objects").getJsonObject(1).getString("validationId"));
        // An empty request still answers status 200, with an error object as its body, unlike the
        // missing-id case in the next test.
        assertEquals("{\"error\":\"Invalid or missing input object(s)\"}", call("getValidationsFromObjectsIds", "{}").toString());
    }

    @Test
    void aBodyWithoutValidationIdIsAnError() throws Exception {
        // Uses post rather than call because call would fail the test on any status other than
        // 200.
        assertEquals(500, post("getAll", "{}").statusCode());
    }

    @Test
    void getConnectionsListsWhatTheValidationOwns() throws Exception {
        // Bypasses HTTP and opens its own Context on the same data file; try-with-resources closes
        // it.
        try (Context context = new Context()) {
            // List equality checks the order too: contexts, participants, validated objects, then
            // checks.
            assertEquals(List.of("C1", "P1", "D1", "K1"), Validation.getConnections(context, "V1"));
        }
    }
}
