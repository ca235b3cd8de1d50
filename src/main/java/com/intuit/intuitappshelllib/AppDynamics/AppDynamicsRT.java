/*
 * Builds, at most once, a single shared reliable-transmission ItemQueue that POSTs AppDynamics
 * events in batches of up to 50 to the events URL of the AppDPerformanceConfig held by
 * ConfigManager. createAppDynamicsRTItemQueue must run after ConfigManager has both that config
 * and the Application. Until then, or if building the queue fails, getItemQueue returns null. Both
 * instance methods synchronize on the singleton.
 */
package com.intuit.intuitappshelllib.AppDynamics;

import com.android.volley.Request;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Constants;
import com.intuit.utilities.components.reliabletransmission.ItemQueue;
import com.intuit.utilities.components.reliabletransmission.RTConfiguration;
import com.intuit.utilities.components.reliabletransmission.RTException;

import java.util.HashMap;
import java.util.Map;

/**
 * Reliable transmission of the shell's AppDynamics events: when the app's AppConfig has an
 * AppDPerformanceConfig, events go through an ItemQueue to its events endpoint.
 */
public class AppDynamicsRT {
    private static final String TAG = "AppDynamicsRT";
    /**
     * Passed to RTConfiguration as this queue's store name.
     */
    static final String ITEM_STORE = "AppDynamicsRT";
    static final int BATCH_SIZE = 50;

    private static AppDynamicsRT sInstance;
    private ItemQueue itemQueue;

    public static synchronized AppDynamicsRT getInstance() {
        if (sInstance == null) {
            sInstance = new AppDynamicsRT();
        }
        return sInstance;
    }

    public synchronized void createAppDynamicsRTItemQueue() {
        AppDPerformanceConfig config = ConfigManager.getInstance().getAppDPerformanceConfig();
        // An existing queue makes repeat calls do nothing. A missing config or Application leaves
        // the queue null, so a later call can still build it.
        if (itemQueue != null || config == null || ConfigManager.getInstance().getApplication() == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        if (config.headers != null) {
            headers.putAll(config.headers);
        }
        // Put after the config's headers, so it replaces any Content-Type those headers carry.
        headers.put("Content-Type", Constants.AppDContentType);
        try {
            itemQueue = new ItemQueue(ConfigManager.getInstance().getApplication(), new RTConfiguration(ITEM_STORE,
                    config.eventsUrl, Request.Method.POST, headers, null, BATCH_SIZE, config.intervalSeconds));
        } catch (RTException e) {
            // Only logged: itemQueue stays null and a later call tries again.
            Logger.logError(TAG, "createAppDynamicsRTItemQueue: " + e.getMessage());
        }
    }

    /**
     * The queue, or null when the app gave no AppDynamics config.
     */
    public synchronized ItemQueue getItemQueue() {
        return itemQueue;
    }
}
