// Stand-in for the Splunk MINT SDK (not served by any registry): keeps the session settings and the
// logged events in memory, where the caller can read them back; nothing is sent.
package com.splunk.mint;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Mint {

    static final List<String> events = new ArrayList<>();
    static String environment;
    static String userIdentifier;
    static String url;
    static boolean started;

    private Mint() {
    }

    public static synchronized void setApplicationEnvironment(String env) {
        environment = env;
    }

    public static void disableNetworkMonitoring() {
    }

    public static void disableCrashMonitoring() {
    }

    public static void disableMemoryPressureMonitoring() {
    }

    public static void setFlushOnlyOverWiFi(boolean onlyWifi) {
    }

    public static synchronized void initAndStartSessionHEC(Context context, String hecUrl, String apiKey) {
        url = hecUrl;
        started = true;
    }

    public static synchronized void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static synchronized void logEvent(String event, MintLogLevel level, HashMap<String, Object> extra) {
        events.add(level + ": " + event + (extra == null || extra.isEmpty() ? "" : " " + extra));
    }

    public static synchronized void logException(HashMap<String, Object> extra, Exception ex) {
        events.add("Exception: " + ex + (extra == null || extra.isEmpty() ? "" : " " + extra));
    }
}
