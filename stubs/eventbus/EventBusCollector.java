package eventbus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the analytics event bus that Segment uploads go to (DefaultAnalyticsDelegate's
 * proxy URL): a small HTTP server on 127.0.0.1 that takes each POSTed batch (gzip or plain JSON),
 * keeps it and answers 200. Anything else gets 404, so Segment runs on its default settings.
 * Point the app at it with the system property analytics.eventbus.host=http://127.0.0.1:PORT.
 * Run alone: java -cp target/classes eventbus.EventBusCollector [port] (prints each batch).
 */
public class EventBusCollector {
    private final HttpServer server;
    private final List<String> batches = new ArrayList<>();
    private final boolean print;

    public EventBusCollector(int port, boolean print) throws IOException {
        this.print = print;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The value for the analytics.eventbus.host setting.
     */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The JSON bodies of the batches received so far, oldest first.
     */
    public synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            String batch = body.toString(StandardCharsets.UTF_8.name());
            synchronized (this) {
                batches.add(batch);
            }
            if (print) {
                System.out.println(exchange.getRequestURI() + " " + batch);
            }
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        EventBusCollector collector = new EventBusCollector(args.length > 0 ? Integer.parseInt(args[0]) : 8080, true);
        System.out.println("analytics.eventbus.host=" + collector.host());
    }
}
