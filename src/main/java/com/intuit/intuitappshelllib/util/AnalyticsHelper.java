/*
 * Names analytics events as string constants and forwards tracking calls to the default analytics
 * delegate instance. Both static methods pass their arguments through unchanged, so null handling
 * and threading rules are whatever that delegate applies.
 */
package com.intuit.intuitappshelllib.util;

import com.intuit.appshellwidgetinterface.Analytics.StandardEvent;
import com.intuit.appshellwidgetinterface.sandbox.IAnalyticsDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate;

import java.util.Map;

public class AnalyticsHelper {
    /**
     * Success and failure names come in pairs per operation, and every name shares one prefix
     * followed by a dot and the operation.
     */
    public static final String APPSHELL_INITIALIZED = "IntuitAppShell.initialized";

    /**
     * Unlike the final constants, this one and the three below are plain static fields, so any
     * code can reassign them at run time and every later reader sees the new value.
     */
    public static String APPSHELL_UNINITIALIZED = "IntuitAppShell.uninitialized";

    public static String PRELOAD_WIDGET_SUCCESS = "IntuitAppShell.preloadWidgetSuccess";

    public static String PRELOAD_WIDGET_FAILED = "IntuitAppShell.preloadWidgetFailed";

    public static String LOAD_WIDGET_SUCCESS = "IntuitAppShell.loadWidgetSuccess";

    public static String LOAD_WIDGET_FAILED = "IntuitAppShell.loadWidgetFailed";

    public static final String PRELOAD_WEBSESSION_SUCCESS = "IntuitAppShell.preloadWebSessionSuccess";

    public static final String PRELOAD_WEBSESSION_FAILED = "IntuitAppShell.preloadWebSessionFailed";

    public static final String HYDRATE_WEBSESSION_SUCCESS = "IntuitAppShell.hydrateWebSessionSuccess";

    public static final String HYDRATE_WEBSESSION_FAILED = "IntuitAppShell.hydrateWebSessionFailed";

    public static final String CREATE_WIDGET_SUCCESS = "IntuitAppShell.createWidgetSuccess";

    public static final String CREATE_WIDGET_FAILED = "IntuitAppShell.createWidgetFailed";

    private static final IAnalyticsDelegate analyticsDelegate = DefaultAnalyticsDelegate.INSTANCE;

    /**
     * Passes the event name, properties and context maps straight through, with no copy or check
     * here.
     */
    public static void trackEvent(String eventName, Map<String, Object> properties, Map<String, Object> context) {
        DefaultAnalyticsDelegate.INSTANCE.trackEvent(eventName, properties, context);
    }

    /**
     * Variant for predefined events; it takes no context map.
     */
    public static void track(StandardEvent event, Map<String, Object> properties) {
        DefaultAnalyticsDelegate.INSTANCE.track(event, properties);
    }
}
