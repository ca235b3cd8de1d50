// Stand-in for the QuickBase records service (https://records.example) that the sign-in SDK's
// problem reports go to (FlightRecorder through quickbase/QuickBaseClient), run on 127.0.0.1 with
// the JDK's HTTP server; the setting standin.records.example points the client at it. It speaks the
// service's XML: API_AddRecord (POST /db/{table}) keeps the record's fields by field id, a file
// field as its decoded content, and answers the new record id; API_GetDBInfo answers errcode 0.
// A request without both tokens is refused (errcode 4), an unknown action too (errcode 2).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class QuickBaseServer {

    private final HttpServer http;
    private final Map<String, List<Map<Integer, String>>> tables = new HashMap<>();

    private QuickBaseServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/db/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static QuickBaseServer start() throws IOException {
        return new QuickBaseServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The records added to table, each its field values by field id. */
    public synchronized List<Map<Integer, String>> records(String table) {
        return new ArrayList<>(tables.getOrDefault(table, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String table = exchange.getRequestURI().getPath().substring("/db/".length());
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("QUICKBASE-ACTION"));
        Element request;
        try (InputStream in = exchange.getRequestBody()) {
            request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            answer(exchange, action, 1, "Could not read the request", "");
            return;
        }
        if (text(request, "apptoken").isEmpty() || text(request, "usertoken").isEmpty()) {
            answer(exchange, action, 4, "User ticket/token invalid", "");
        } else if (action.equals("API_GetDBInfo")) {
            answer(exchange, action, 0, "No error", "");
        } else if (action.equals("API_AddRecord")) {
            Map<Integer, String> record = new HashMap<>();
            NodeList fields = request.getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element field = (Element) fields.item(i);
                String value = field.getTextContent();
                if (field.hasAttribute("filename")) {
                    value = new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
                }
                record.put(Integer.parseInt(field.getAttribute("fid")), value);
            }
            int recordId;
            synchronized (this) {
                List<Map<Integer, String>> records = tables.computeIfAbsent(table, name -> new ArrayList<>());
                records.add(record);
                recordId = records.size();
            }
            answer(exchange, action, 0, "No error", "<rid>" + recordId + "</rid>");
        } else {
            answer(exchange, action, 2, "Invalid input", "Unknown action " + action);
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static void answer(HttpExchange exchange, String action, int errorCode, String errorText, String body) throws IOException {
        String xml = "<?xml version=\"1.0\" ?><qdbapi><action>" + action + "</action><errcode>" + errorCode
                + "</errcode><errtext>" + errorText + "</errtext>" + body + "</qdbapi>";
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
