// Stand-in for AppDynamics' Instrumentation (not served by any registry): keeps what the app reports
// (user data, breadcrumbs, running timers, metrics) in memory, where the caller can read it back;
// nothing leaves the device.
package com.appdynamics.eumagent.runtime;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Instrumentation {

    static final Map<String, String> userData = new HashMap<>();
    static final List<String> breadcrumbs = new ArrayList<>();
    static final Map<String, Long> timers = new HashMap<>();
    static final Map<String, Long> metrics = new HashMap<>();
    static String appKey;

    private Instrumentation() {
    }

    public static synchronized void start(String key, Context context) {
        appKey = key;
    }

    public static synchronized void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void leaveBreadcrumb(String info) {
        breadcrumbs.add(info);
    }

    public static synchronized void startTimer(String name) {
        timers.put(name, System.currentTimeMillis());
    }

    public static synchronized void stopTimer(String name) {
        Long started = timers.remove(name);
        if (started != null) {
            metrics.put(name, System.currentTimeMillis() - started);
        }
    }

    public static synchronized void reportMetric(String name, long value) {
        metrics.put(name, value);
    }
}
