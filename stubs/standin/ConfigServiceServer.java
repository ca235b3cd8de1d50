// Stand-in for the configuration service that the self-update check asks
// (https://config-service.example/v1/configuration?platform=1, networking/AppUpdate), run on
// 127.0.0.1 with the JDK's HTTP server. It holds, per platform, the latest release it is given
// (version code and download URL) and answers GET /v1/configuration?platform=N with that
// platform's configuration, {"autoUpdateInfo":{"appVersion":CODE,"downloadUrl":URL}}, or {} while
// it has no release for it. 401 without a bearer token, 404 for any other path.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class ConfigServiceServer {

    private final HttpServer http;
    private final Map<String, JsonObject> releases = new HashMap<>();

    private ConfigServiceServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ConfigServiceServer start() throws IOException {
        return new ConfigServiceServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes versionCode, downloadable from downloadUrl, the platform's latest release. */
    public synchronized void release(int platform, int versionCode, String downloadUrl) {
        JsonObject release = new JsonObject();
        release.addProperty("appVersion", versionCode);
        release.addProperty("downloadUrl", downloadUrl);
        releases.put(String.valueOf(platform), release);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            AccountsServer.respond(exchange, 401, "{\"error\":\"sign in required\"}");
        } else if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals("/v1/configuration")) {
            AccountsServer.respond(exchange, 404, "{\"error\":\"not found\"}");
        } else {
            String platform = AccountsServer.query(exchange.getRequestURI().getRawQuery()).get("platform");
            JsonObject configuration = new JsonObject();
            synchronized (this) {
                if (releases.containsKey(platform)) {
                    configuration.add("autoUpdateInfo", releases.get(platform));
                }
            }
            AccountsServer.respond(exchange, 200, configuration.toString());
        }
    }
}
