// The one setting that points a host the app's code names (such as warehouse-api.example) at a
// stand-in server on this machine: the system property "standin.<host>" holds the stand-in's base
// URL, e.g. http://127.0.0.1:8123. Requests made through HttpURLConnection (Volley's HurlStack) to
// such a host go there, path and query kept; every other request goes out unchanged.
package standin;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class LocalHosts {

    private static final String PREFIX = "standin.";

    private LocalHosts() {
    }

    /**
     * Points host at base (scheme, address and port) for the rest of this JVM's life.
     */
    public static synchronized void point(String host, String base) {
        System.setProperty(PREFIX + host, base);
        // The factory can be set once a JVM; a property marks it, as each class loader has its
        // own copy of this class.
        if (System.getProperty(PREFIX + "installed") != null) {
            return;
        }
        try {
            URL https = new URL("https://standin.invalid/");
            URL http = new URL("http://standin.invalid/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Redirect(https)
                    : "http".equals(protocol) ? new Redirect(http) : null);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(PREFIX + "installed", "true");
    }

    /**
     * Opens pointed hosts at their stand-in, others through the JDK's own handler (which the
     * context URL made before the factory carries).
     */
    private static final class Redirect extends URLStreamHandler {
        private final URL plain;

        Redirect(URL plain) {
            this.plain = plain;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String base = System.getProperty(PREFIX + url.getHost());
            if (base == null) {
                return new URL(plain, url.toExternalForm()).openConnection();
            }
            return new URL(base + url.getFile()).openConnection();
        }
    }
}
