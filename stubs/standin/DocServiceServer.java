// Stand-in for the document service the snap screens upload to (https://docservice.example/v2,
// receipts/DocServiceClient) and the file service that lists and serves the uploads
// (https://files.service.example/v3/search, receipts/DownloadImagesListService, and
// https://files.service.example/v2/<locator>, DownloadImagesListAdapter and ImageDetailActivity),
// run on 127.0.0.1 with the JDK's HTTP server. An upload (multipart: "data", the attachment JSON,
// and "image") is kept with its creator, the user whom the identity server (the sign-in stand-in)
// gives for the bearer token, and its create date. A search gives the documents of the
// "systemAttributes.createdBy" and "commonAttributes.documentType" terms, newest first, from "from",
// "size" of them; only the token's own documents are found. A locator gives the image, and its
// "/thumbnails" the same image. Without a valid token: 401.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DocServiceServer {

    public static final String UPLOAD_HOST = "docservice.example";
    public static final String FILES_HOST = "files.service.example";

    private final HttpServer http;
    private final String identityBaseUrl;
    private final List<JsonObject> documents = new ArrayList<>();
    private final List<byte[]> images = new ArrayList<>();

    private DocServiceServer(String identityBaseUrl) throws IOException {
        this.identityBaseUrl = identityBaseUrl;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1 that checks tokens with the identity server at
     * identityBaseUrl (ending in "/"), and points the document and file hosts at it.
     */
    public static DocServiceServer start(String identityBaseUrl) throws IOException {
        DocServiceServer server = new DocServiceServer(identityBaseUrl);
        LocalHosts.point(UPLOAD_HOST, server.baseUrl());
        LocalHosts.point(FILES_HOST, server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String userId = AccountsServer.identityField(identityBaseUrl, exchange.getRequestHeaders().getFirst("Authorization"), "userId");
            if (userId == null) {
                respond(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/v2/documents")) {
                upload(exchange, userId, body);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/v3/search")) {
                search(exchange, userId, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (path.startsWith("/v2/documents/")) {
                image(exchange, userId, path.substring("/v2/documents/".length()).replace("/thumbnails", ""));
            } else {
                respond(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "application/json", "{\"error\":\"bad_request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void upload(HttpExchange exchange, String userId, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps each byte as one char, so the image part comes back byte for byte.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject document = null;
        byte[] image = null;
        String imageType = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"data\"")) {
                document = JsonParser.parseString(new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (headers.contains("name=\"image\"")) {
                image = content.getBytes(StandardCharsets.ISO_8859_1);
                int typeAt = headers.indexOf("Content-Type:");
                imageType = typeAt < 0 ? "application/octet-stream" : (headers.substring(typeAt + 13) + "\r\n").split("\r\n")[0].trim();
            }
        }
        if (document == null || image == null) {
            respond(exchange, 400, "application/json", "{\"error\":\"missing_part\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject system = new JsonObject();
        String id;
        synchronized (this) {
            id = String.valueOf(documents.size() + 1);
            system.addProperty("id", id);
            system.addProperty("createdBy", userId);
            system.addProperty("createDate",
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date()));
            document.add("systemAttributes", system);
            JsonObject locator = new JsonObject();
            locator.addProperty("locator", "documents/" + id);
            locator.addProperty("contentType", imageType);
            locator.addProperty("size", image.length);
            locator.addProperty("thumbnailPresent", true);
            document.add("sourceLocator", locator);
            documents.add(document);
            images.add(image);
        }
        respond(exchange, 201, "application/json", document.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void search(HttpExchange exchange, String userId, JsonObject query) throws IOException {
        String createdBy = null;
        String documentType = null;
        JsonArray must = query.has("query") ? query.getAsJsonObject("query").getAsJsonObject("bool").getAsJsonArray("must") : new JsonArray();
        for (JsonElement clause : must) {
            JsonObject term = clause.getAsJsonObject().getAsJsonObject("term");
            if (term != null && term.has("systemAttributes.createdBy")) {
                createdBy = term.get("systemAttributes.createdBy").getAsString();
            } else if (term != null && term.has("commonAttributes.documentType")) {
                documentType = term.get("commonAttributes.documentType").getAsString();
            }
        }
        List<JsonObject> found = new ArrayList<>();
        // Newest first: documents are kept in upload order.
        for (int i = documents.size() - 1; i >= 0; i--) {
            JsonObject document = documents.get(i);
            String creator = document.getAsJsonObject("systemAttributes").get("createdBy").getAsString();
            JsonElement type = document.getAsJsonObject("commonAttributes").get("documentType");
            if (creator.equals(userId) && (createdBy == null || creator.equals(createdBy))
                    && (documentType == null || (!type.isJsonNull() && type.getAsString().equals(documentType)))) {
                found.add(document);
            }
        }
        int from = query.has("from") ? query.get("from").getAsInt() : 0;
        int size = query.has("size") ? query.get("size").getAsInt() : 10;
        JsonArray hits = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            JsonObject hit = new JsonObject();
            hit.addProperty("_id", found.get(i).getAsJsonObject("systemAttributes").get("id").getAsString());
            hit.add("_source", found.get(i));
            hits.add(hit);
        }
        JsonObject total = new JsonObject();
        total.addProperty("value", found.size());
        JsonObject inner = new JsonObject();
        inner.add("total", total);
        inner.add("hits", hits);
        JsonObject result = new JsonObject();
        result.add("hits", inner);
        respond(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void image(HttpExchange exchange, String userId, String id) throws IOException {
        int index = Integer.parseInt(id) - 1;
        if (index < 0 || index >= documents.size()
                || !documents.get(index).getAsJsonObject("systemAttributes").get("createdBy").getAsString().equals(userId)) {
            respond(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        respond(exchange, 200, documents.get(index).getAsJsonObject("sourceLocator").get("contentType").getAsString(), images.get(index));
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
