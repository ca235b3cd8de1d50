// Stand-in for the accounts server's company lookup (https://accounts.platform.example/v1/users/me/
// bulk_lookup_realms, receipts/RealmApi), run on 127.0.0.1 with the JDK's HTTP server. It holds the
// companies (realms) of each user with the offerings the user holds a grant on. A lookup finds the
// user by asking the identity server who the request's bearer token belongs to (v1/users/me, as
// the sign-in stand-in answers it), then lists that user's companies in order, PAGE_SIZE a page by
// callSeqNumber (1 is the first page), each with the grant that matches offeringIdGrantFilter or
// none. An unknown or missing token is refused with 401.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountsServer {

    public static final String HOST = "accounts.platform.example";
    /** Companies a page: the app asks for the next page when a page comes back this full. */
    static final int PAGE_SIZE = 50;

    private final HttpServer http;
    private final String identityBaseUrl;
    private final Map<String, List<Company>> companies = new HashMap<>();

    private static final class Company {
        final String realmId;
        final String name;
        final List<String> offerings;

        Company(String realmId, String name, List<String> offerings) {
            this.realmId = realmId;
            this.name = name;
            this.offerings = offerings;
        }
    }

    private AccountsServer(String identityBaseUrl) throws IOException {
        this.identityBaseUrl = identityBaseUrl;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1/users/me/", this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 that checks tokens with the identity server at
     * identityBaseUrl (ending in "/"), and points the app's accounts host at it.
     */
    public static AccountsServer start(String identityBaseUrl) throws IOException {
        AccountsServer server = new AccountsServer(identityBaseUrl);
        LocalHosts.point(HOST, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a company of the user's (by username), with the offerings the user holds a grant on. */
    public synchronized void company(String username, String realmId, String name, String... offerings) {
        companies.computeIfAbsent(username.toLowerCase(), u -> new ArrayList<>())
                .add(new Company(realmId, name, Arrays.asList(offerings)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals("/v1/users/me/bulk_lookup_realms")) {
                respond(exchange, 404, "{}");
                return;
            }
            String username = identityField(identityBaseUrl, exchange.getRequestHeaders().getFirst("Authorization"), "username");
            if (username == null) {
                respond(exchange, 401, "{\"error\":\"invalid_token\"}");
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            int page = Integer.parseInt(query.getOrDefault("callSeqNumber", "1"));
            String offering = query.get("offeringIdGrantFilter");
            JsonArray realms = new JsonArray();
            synchronized (this) {
                List<Company> own = companies.getOrDefault(username.toLowerCase(), new ArrayList<>());
                for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < own.size() && i < page * PAGE_SIZE; i++) {
                    realms.add(realm(own.get(i), offering));
                }
            }
            JsonObject body = new JsonObject();
            body.add("realm", realms);
            respond(exchange, 200, body.toString());
        } catch (RuntimeException e) {
            respond(exchange, 400, "{\"error\":\"bad_request\"}");
        }
    }

    private static JsonObject realm(Company company, String offering) {
        JsonObject realm = new JsonObject();
        realm.addProperty("realmId", company.realmId);
        JsonArray names = new JsonArray();
        names.add(company.name);
        realm.add("companyName", names);
        if (offering == null || company.offerings.contains(offering)) {
            JsonObject grant = new JsonObject();
            grant.addProperty("roleType", "OFFERING");
            grant.addProperty("offeringId", offering);
            realm.add("grant", grant);
        }
        return realm;
    }

    /**
     * The field (such as "username" or "userId") of the user that the identity server at
     * identityBaseUrl gives for the token, or null when it refuses it.
     */
    static String identityField(String identityBaseUrl, String authorization, String field) throws IOException {
        if (authorization == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(identityBaseUrl + "v1/users/me").openConnection();
        connection.setRequestProperty("Authorization", authorization);
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get(field).getAsString();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
