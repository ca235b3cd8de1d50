// Stand-in for the device identity service the app registers its device with
// (https://device-registry.example/deviceidentityservice/mobileidentity/, dis/DeviceId), run on
// 127.0.0.1 with the JDK's HTTP server. POST .../register with a device's hardwareRef gives the
// device a fingerprint (64 hex digits) and an itag (32 characters), the same ones each time the
// same hardware registers; POST .../update with a known itag answers the device's record, with
// an unknown one registers the device anew. Answers are {"result":"SUCCESS","fingerprint","itag"};
// a request without a hardwareRef gets {"result":"ERROR","error":...}.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class DeviceRegistryServer {

    static final String HOST = "device-registry.example";
    private static final String PATH = "/deviceidentityservice/mobileidentity/";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** hardwareRef -> {fingerprint, itag} */
    private final Map<String, String[]> byHardware = new HashMap<>();
    private final Map<String, String> hardwareByItag = new HashMap<>();

    private DeviceRegistryServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(PATH, this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and points the app's device registry host at it.
     */
    public static DeviceRegistryServer start() throws IOException {
        DeviceRegistryServer server = new DeviceRegistryServer();
        LocalHosts.point(HOST, "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The itag the registry gave the hardware, or null. */
    public synchronized String itagOf(String hardwareRef) {
        String[] ids = byHardware.get(hardwareRef);
        return ids == null ? null : ids[1];
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String service = exchange.getRequestURI().getPath().substring(PATH.length());
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            if (!"POST".equals(exchange.getRequestMethod()) || !request.has("hardwareRef")
                    || !("register".equals(service) || "update".equals(service))) {
                throw new IllegalArgumentException("POST register or update with a hardwareRef");
            }
            String[] ids = ids(service, request);
            answer.addProperty("result", "SUCCESS");
            answer.addProperty("fingerprint", ids[0]);
            answer.addProperty("itag", ids[1]);
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            status = 400;
            answer.addProperty("result", "ERROR");
            answer.addProperty("error", String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String[] ids(String service, JsonObject request) {
        String hardwareRef = request.get("hardwareRef").getAsString();
        if ("update".equals(service) && request.has("itag")) {
            String known = hardwareByItag.get(request.get("itag").getAsString());
            if (known != null) {
                return byHardware.get(known);
            }
        }
        String[] ids = byHardware.get(hardwareRef);
        if (ids == null) {
            ids = new String[]{String.format("%064x", new BigInteger(256, random)), String.format("%032x", new BigInteger(128, random))};
            byHardware.put(hardwareRef, ids);
            hardwareByItag.put(ids[1], hardwareRef);
        }
        return ids;
    }
}
