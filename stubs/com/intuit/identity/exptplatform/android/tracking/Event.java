/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.tracking;

import java.util.Map;

/**
 * A user event reported for experiment analysis.
 */
public class Event {
    private final String name;
    private final Map<String, Object> properties;

    public Event(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }
}
