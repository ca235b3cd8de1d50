// Stand-in for the warehouse server the app pairs with and syncs against
// (https://warehouse-api.example, NetworkHeaders.URLLIST), run on 127.0.0.1 with the JDK's HTTP
// server. It holds companies with their devices, users, bins and tasks. A device pairs by a
// one-time code the company issues: the device submits it (OTP_VERIFIED), the company approves
// (APPROVED) or rejects it, the device asks for its pairing and confirms it (COMPLETE); dropping
// a device marks it DELETED. Company calls from a device that is not paired with the company are
// refused with PRC-1000. Tasks carry a syncToken and a modifiedTimestamp: lists filter on
// modifiedSince, cycle counts come in pages by cursor, and a posted task must carry the current
// syncToken; what the app posts is recorded. Answers carry the intuit_* headers; errors are the
// JSON list [{"code":"PRC-xxxx","message":...}].
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WarehouseServer {

    public static final String HOST = "warehouse-api.example";
    static final String DEVICE_HEADER = "intuit_extDeviceId";
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    // DevicePairingStatus codes
    static final int OTP_GENERATED = 1, OTP_VERIFIED = 2, APPROVED = 3, REJECTED = 4, COMPLETE = 5, OTP_TIMEDOUT = 6, DELETED = 7;
    static final int CYCLECOUNT = 3;

    private final HttpServer http;
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, Pairing> codes = new LinkedHashMap<>();
    private final Map<String, Pairing> devices = new LinkedHashMap<>();
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();

    /** A company file with what the server holds of it. */
    public static final class Company {
        final String realmId;
        final String name;
        final boolean approvesDevices;
        final JsonArray users = new JsonArray();
        final JsonArray bins = new JsonArray();
        final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
        int usersTag = 1;
        int binsTag = 1;

        Company(String realmId, String name, boolean approvesDevices) {
            this.realmId = realmId;
            this.name = name;
            this.approvesDevices = approvesDevices;
        }

        public synchronized Company user(long extId, String name) {
            JsonObject user = new JsonObject();
            user.addProperty("companyId", realmId);
            user.addProperty("extId", extId);
            user.addProperty("name", name);
            user.addProperty("type", 1);
            users.add(user);
            usersTag++;
            return this;
        }

        public synchronized Company bin(long extId, String name, long siteId) {
            JsonObject bin = new JsonObject();
            bin.addProperty("extId", extId);
            bin.addProperty("name", name);
            bin.addProperty("parentId", siteId);
            bin.addProperty("companyId", realmId);
            bins.add(bin);
            binsTag++;
            return this;
        }

        /**
         * Adds or replaces a task given as the JSON the app reads (id, name, taskType, assigneeId,
         * status, siteId, siteName, lineitems...); its syncToken and modifiedTimestamp are the
         * server's.
         */
        public synchronized Company task(String json) {
            JsonObject task = JsonParser.parseString(json).getAsJsonObject();
            long id = task.get("id").getAsLong();
            JsonObject old = tasks.get(id);
            task.addProperty("syncToken", old == null ? 0 : old.get("syncToken").getAsLong() + 1);
            task.addProperty("modifiedTimestamp", now());
            tasks.put(id, task);
            return this;
        }

        /** The task as the server holds it now. */
        public synchronized JsonObject stored(long id) {
            return tasks.get(id);
        }
    }

    /** One pairing: a code issued for a company, then the device that used it. */
    static final class Pairing {
        final String realmId;
        final long issued;
        String deviceId;
        int status = OTP_GENERATED;

        Pairing(String realmId, long issued) {
            this.realmId = realmId;
            this.issued = issued;
        }
    }

    private WarehouseServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/v1/", this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and points the app's warehouse host at it.
     */
    public static WarehouseServer start() throws IOException {
        WarehouseServer server = new WarehouseServer();
        LocalHosts.point(HOST, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A company whose administrator approves devices by hand (approve/reject) or, with
     * approvesDevices, every device that submits a valid code.
     */
    public synchronized Company company(String realmId, String name, boolean approvesDevices) {
        Company company = new Company(realmId, name, approvesDevices);
        companies.put(realmId, company);
        return company;
    }

    /** Issues a one-time pairing code for the company, as its administrator does. */
    public synchronized String issueCode(String realmId) {
        String code;
        do {
            code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        } while (codes.containsKey(code));
        codes.put(code, new Pairing(realmId, System.currentTimeMillis()));
        return code;
    }

    public synchronized void approve(String deviceId) {
        decide(deviceId, APPROVED);
    }

    public synchronized void reject(String deviceId) {
        decide(deviceId, REJECTED);
    }

    private void decide(String deviceId, int status) {
        Pairing pairing = devices.get(deviceId);
        if (pairing != null && pairing.status == OTP_VERIFIED) {
            pairing.status = status;
        }
    }

    /** Drops a paired device: its calls are refused from now on. */
    public synchronized void unpair(String deviceId) {
        Pairing pairing = devices.get(deviceId);
        if (pairing != null) {
            pairing.status = DELETED;
        }
    }

    /** The devices that asked for pairing, with their status. */
    public synchronized Map<String, Integer> devices() {
        Map<String, Integer> statuses = new LinkedHashMap<>();
        devices.forEach((id, pairing) -> statuses.put(id, pairing.status));
        return statuses;
    }

    /** What the app posted, in order: "POST path body". */
    public List<String> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    // ---- HTTP

    private static final class Answer extends Exception {
        final int status;
        final String body;

        Answer(int status, String code, String message) {
            super(code);
            this.status = status;
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("message", message);
            JsonArray list = new JsonArray();
            list.add(error);
            this.body = list.toString();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                answer = route(exchange, body);
            }
        } catch (Answer error) {
            status = error.status;
            answer = error.body;
        } catch (RuntimeException e) {
            status = 500;
            answer = new Answer(500, "PRC-2000", "Something went wrong").body;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(HttpExchange exchange, String body) throws Answer {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        // path: "", "v1", "device", "pair"[, "submitotp"] or "", "v1", "company", realm, resource[, id]
        if (path.length >= 4 && "device".equals(path[2]) && "pair".equals(path[3])) {
            if (path.length == 5 && "submitotp".equals(path[4]) && "POST".equals(method)) {
                return submitCode(json(body));
            }
            if (path.length == 4 && "GET".equals(method)) {
                String deviceId = query.getOrDefault("deviceId", exchange.getRequestHeaders().getFirst(DEVICE_HEADER));
                return pairing(deviceId, pairingOf(deviceId));
            }
            if (path.length == 4 && "POST".equals(method)) {
                return confirm(json(body));
            }
        }
        if (path.length >= 5 && "company".equals(path[2])) {
            Company company = companies.get(path[3]);
            if (company == null) {
                throw new Answer(404, "PRC-1300", "Company with ID " + path[3] + " is not found");
            }
            String deviceId = exchange.getRequestHeaders().getFirst(DEVICE_HEADER);
            Pairing pairing = deviceId == null ? null : devices.get(deviceId);
            if (pairing == null || pairing.status != COMPLETE || !pairing.realmId.equals(company.realmId)) {
                throw new Answer(401, "PRC-1000", "Device is not linked to any company file");
            }
            exchange.getResponseHeaders().set("intuit_syncTime", now());
            exchange.getResponseHeaders().set("intuit_usersTag", String.valueOf(company.usersTag));
            exchange.getResponseHeaders().set("intuit_binsTag", String.valueOf(company.binsTag));
            String resource = path[4];
            if (path.length == 6 && "POST".equals(method) && ("tasks".equals(resource) || "cycleCountTasks".equals(resource))) {
                posts.add(method + " " + exchange.getRequestURI().getPath() + " " + body);
                return update(company, Long.parseLong(path[5]), json(body)).toString();
            }
            if (path.length == 5 && "GET".equals(method)) {
                switch (resource) {
                    case "users":
                        return company.users.toString();
                    case "bins":
                        return company.bins.toString();
                    case "tasks":
                        return tasks(company, query).toString();
                    case "cycleCountTasks":
                        return cycleCountPage(company, query).toString();
                    default:
                        break;
                }
            }
        }
        throw new Answer(404, "PRC-1100", "Failed due to invalid input");
    }

    // ---- pairing

    private String submitCode(JsonObject request) throws Answer {
        String code = string(request, "otp");
        String deviceId = string(request, "deviceId");
        if (code == null || deviceId == null) {
            throw new Answer(400, "PRC-1403", "Invalid input for device pairing request");
        }
        Pairing known = devices.get(deviceId);
        if (known != null && (known.status == APPROVED || known.status == COMPLETE)) {
            throw new Answer(400, "PRC-1407", "The OTP for the request is already approved");
        }
        if (known != null && known.status == REJECTED) {
            throw new Answer(400, "PRC-1408", "The OTP for the request is already rejected by your approver, can not be paired again");
        }
        Pairing pairing = codes.get(code);
        if (pairing == null || pairing.status != OTP_GENERATED) {
            // no pairing request of the company holds this code
            throw new Answer(404, "PRC-1401", "No device pairing requests found which matches the specified values");
        }
        if (System.currentTimeMillis() - pairing.issued > CODE_LIFETIME_MS) {
            pairing.status = OTP_TIMEDOUT;
            throw new Answer(400, "PRC-1412", "The OTP has expired. Please try the pairing process again");
        }
        pairing.deviceId = deviceId;
        pairing.status = companies.get(pairing.realmId).approvesDevices ? APPROVED : OTP_VERIFIED;
        devices.put(deviceId, pairing);
        return pairing(deviceId, pairing);
    }

    private Pairing pairingOf(String deviceId) throws Answer {
        Pairing pairing = deviceId == null ? null : devices.get(deviceId);
        if (pairing == null) {
            throw new Answer(404, "PRC-1401", "No device pairing requests found which matches the specified values");
        }
        return pairing;
    }

    /** The device confirms an approved pairing: it is paired from now on. */
    private String confirm(JsonObject request) throws Answer {
        String deviceId = string(request, "deviceId");
        Pairing pairing = pairingOf(deviceId);
        if (pairing.status != APPROVED && pairing.status != COMPLETE) {
            throw new Answer(400, "PRC-1405", "The OTP for the request is not yet verified");
        }
        pairing.status = COMPLETE;
        return pairing(deviceId, pairing);
    }

    private String pairing(String deviceId, Pairing pairing) {
        JsonObject answer = new JsonObject();
        answer.addProperty("deviceId", deviceId);
        answer.addProperty("status", pairing.status);
        if (pairing.status == APPROVED || pairing.status == COMPLETE) {
            answer.addProperty("companyId", pairing.realmId);
            answer.addProperty("companyName", companies.get(pairing.realmId).name);
        }
        return answer.toString();
    }

    // ---- tasks

    private JsonArray tasks(Company company, Map<String, String> query) {
        String since = query.get("modifiedSince");
        String type = query.get("taskType");
        String assignee = query.get("assigneeId");
        JsonArray list = new JsonArray();
        for (JsonObject task : company.tasks.values()) {
            int taskType = task.get("taskType").getAsInt();
            if ((type == null ? taskType != CYCLECOUNT : Integer.parseInt(type) == taskType)
                    && (since == null || modified(task).compareTo(since) >= 0)
                    && (assignee == null || assignee.equals(task.get("assigneeId").getAsString()))) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Cycle counts modified since, oldest first, size to a page. The cursor holds the position
     * of the next page and the modifiedSince of the first.
     */
    private JsonObject cycleCountPage(Company company, Map<String, String> query) throws Answer {
        String since = query.get("modifiedSince");
        int from = 0;
        String cursor = query.get("cursor");
        if (cursor != null) {
            int colon = cursor.indexOf(':');
            try {
                from = Integer.parseInt(cursor.substring(0, colon));
            } catch (RuntimeException e) {
                throw new Answer(400, "PRC-1104", "Invalid query param: 'cursor' failed to parse.");
            }
            since = colon + 1 < cursor.length() ? cursor.substring(colon + 1) : null;
        }
        int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 100;
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject task : company.tasks.values()) {
            if (task.get("taskType").getAsInt() == CYCLECOUNT && (since == null || modified(task).compareTo(since) >= 0)) {
                all.add(task);
            }
        }
        all.sort((a, b) -> modified(a).compareTo(modified(b)));
        if ("DESC".equals(query.get("sortDirection"))) {
            Collections.reverse(all);
        }
        JsonArray page = new JsonArray();
        int to = Math.min(all.size(), from + size);
        for (int i = from; i < to; i++) {
            page.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("tasks", page);
        answer.addProperty("remaining", all.size() - to);
        if (to < all.size()) {
            answer.addProperty("nextCursor", to + ":" + (since == null ? "" : since));
        }
        return answer;
    }

    /**
     * Takes a task the app posts: assignee, status, notes and the lines' work (matched by id),
     * containers as sent. The syncToken must be the current one.
     */
    private JsonObject update(Company company, long id, JsonObject posted) throws Answer {
        JsonObject task = company.tasks.get(id);
        if (task == null) {
            throw new Answer(404, "PRC-1302", "Task with ID " + id + " is not found in company ID " + company.realmId);
        }
        long token = task.get("syncToken").getAsLong();
        if (!posted.has("syncToken") || posted.get("syncToken").getAsLong() != token) {
            throw new Answer(400, "PRC-1120", "Request could not be completed as a newer version ['syncToken':" + token + "] exists for task " + id + ".");
        }
        for (String field : new String[]{"assigneeId", "status", "userNotes", "containers"}) {
            if (posted.has(field)) {
                task.add(field, posted.get(field));
            }
        }
        if (posted.has("lineitems") && task.has("lineitems")) {
            for (JsonElement sent : posted.getAsJsonArray("lineitems")) {
                for (JsonElement line : task.getAsJsonArray("lineitems")) {
                    if (line.getAsJsonObject().get("id").getAsLong() == sent.getAsJsonObject().get("id").getAsLong()) {
                        for (String field : new String[]{"qtyPicked", "status", "notes", "binLocation", "binExtId", "expressPackedQty"}) {
                            if (sent.getAsJsonObject().has(field)) {
                                line.getAsJsonObject().add(field, sent.getAsJsonObject().get(field));
                            }
                        }
                    }
                }
            }
        }
        task.addProperty("syncToken", token + 1);
        task.addProperty("modifiedTimestamp", now());
        return task;
    }

    // ---- helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String modified(JsonObject task) {
        return task.get("modifiedTimestamp").getAsString();
    }

    private static JsonObject json(String body) throws Answer {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Answer(400, "PRC-1103", "Failed while parsing the input JSON");
        }
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
