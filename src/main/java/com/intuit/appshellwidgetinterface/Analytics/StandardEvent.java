package com.intuit.appshellwidgetinterface.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A named event with its properties, sent through IAnalyticsDelegate.track.
 */
public class StandardEvent {
    public final String name;
    private final Map<String, Object> properties;

    public StandardEvent(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /**
     * A new mutable map of the properties each time.
     */
    public Map<String, Object> asMap() {
        return properties != null ? new HashMap<>(properties) : new HashMap<String, Object>();
    }
}
