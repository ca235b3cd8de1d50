/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It has no
 * experiment service behind it, so its cache holds no experiments: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The experiment client. With no experiment service to prime it, its cache is empty once
 * initialized: a single assignment fails as not found and a batch gives no treatments. Tracked
 * events are kept until the client goes offline.
 */
public class IXPClient {
    private IXPConfig config;
    private boolean online;
    private final List<Event> trackedEvents = new ArrayList<>();

    IXPClient() {
    }

    public synchronized void init(IXPConfig config, CacheStateChangeListener listener) throws IXPClientInitializationException {
        if (config == null || config.getClientInfo() == null) {
            IXPClientInitializationException error = new IXPClientInitializationException("An IXPConfig with client info is required");
            if (listener != null) {
                listener.onCacheInitializationFailure(error);
            }
            throw error;
        }
        this.config = config;
        online = true;
        if (listener != null) {
            listener.onCacheInitialize();
        }
    }

    public void getAssignment(int experimentId, EntityIdEntity entity, Map<String, ?> context, AssignmentOptions options, CallbackListener<Treatment> callback) {
        callback.onFailure(new IXPException(online ? "No experiment " + experimentId + " in the cache"
                : "The client is not initialized and remote assignments are not available"));
    }

    public void getAssignment(String businessUnit, EntityIdEntity entity, Map<String, ?> context, AssignmentFilter filter, AssignmentOptions options, CallbackListener<List<Treatment>> callback) {
        if (online) {
            callback.onSuccess(new ArrayList<Treatment>());
        } else {
            callback.onFailure(new IXPException("The client is not initialized and remote assignments are not available"));
        }
    }

    public synchronized void trackEvents(List<Event> events) {
        if (online) {
            trackedEvents.addAll(events);
        }
    }

    public synchronized void goOffline() {
        online = false;
        trackedEvents.clear();
    }
}
