// Stand-in for the survey server that the survey library (com.intuit.mobile.sdk.survey) calls at the
// base URL its caller hands in (the Server_URL extra of NpsIntentWrapper, SurveyEligible's serverURL),
// run on 127.0.0.1 with the JDK's HTTP server. It holds the surveys it is given (their JSON
// definitions by id) and the API key its callers must send as Authorization. GET /surveys/{id}
// answers a survey's definition, or 204 when the participantId has already answered a survey that
// allows one response only; POST /surveys/{id}/responses records the response and answers it back.
// An unknown survey is 404, a wrong key 401.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SurveyServer {

    private final HttpServer http;
    private final String apiKey;
    private final Map<String, JsonObject> surveys = new HashMap<>();
    private final Map<String, List<JsonObject>> responses = new HashMap<>();

    private SurveyServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/surveys/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1 that serves callers sending apiKey. */
    public static SurveyServer start(String apiKey) throws IOException {
        return new SurveyServer(apiKey);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Holds the survey whose definition (JSON, with its "id") is given. */
    public synchronized void survey(String definition) {
        JsonObject survey = JsonParser.parseString(definition).getAsJsonObject();
        surveys.put(survey.get("id").getAsString(), survey);
    }

    /** The responses recorded for the survey, in the order they came. */
    public synchronized List<JsonObject> responses(String surveyId) {
        return new ArrayList<>(responses.getOrDefault(surveyId, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String method = exchange.getRequestMethod();
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                AccountsServer.respond(exchange, 401, "{\"error\":\"invalid api key\"}");
                return;
            }
            synchronized (this) {
                JsonObject survey = path.length >= 3 ? surveys.get(path[2]) : null;
                if (survey == null) {
                    AccountsServer.respond(exchange, 404, "{\"error\":\"no such survey\"}");
                } else if (path.length == 3 && method.equals("GET")) {
                    String participantId = AccountsServer.query(exchange.getRequestURI().getRawQuery()).get("participantId");
                    boolean oneOnly = survey.has("multiResponseAllowed") && !survey.get("multiResponseAllowed").getAsBoolean();
                    if (oneOnly && participantId != null && answered(path[2], participantId)) {
                        exchange.sendResponseHeaders(204, -1);
                        exchange.close();
                    } else {
                        AccountsServer.respond(exchange, 200, survey.toString());
                    }
                } else if (path.length == 4 && path[3].equals("responses") && method.equals("POST")) {
                    JsonObject response = JsonParser.parseString(
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                    responses.computeIfAbsent(path[2], id -> new ArrayList<>()).add(response);
                    AccountsServer.respond(exchange, 201, response.toString());
                } else {
                    AccountsServer.respond(exchange, 405, "{\"error\":\"not allowed\"}");
                }
            }
        } catch (RuntimeException e) {
            AccountsServer.respond(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private boolean answered(String surveyId, String participantId) {
        for (JsonObject response : responses.getOrDefault(surveyId, new ArrayList<>())) {
            if (response.has("participantId") && participantId.equals(response.get("participantId").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
