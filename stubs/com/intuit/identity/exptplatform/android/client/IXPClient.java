/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it (addExperiment) in place of the experiment service: see
 * IXPClient.
 */
package com.intuit.identity.exptplatform.android.client;

import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.tracking.Event;
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.exceptions.IXPException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The experiment client. The experiments its caller adds stand for those of the experiment
 * service; once initialized, its cache holds them. An entity (user) is assigned one treatment of
 * an experiment, picked from the experiment and the entity's id, so the same entity always gets
 * the same treatment. Before init (or after goOffline) only requests that allow remote
 * assignments are answered. A batch gives a business unit's experiments, narrowed to the filter's
 * experiment ids when it names any. Tracked events are kept until the client goes offline.
 */
public class IXPClient {
    private IXPConfig config;
    private boolean online;
    private final List<Event> trackedEvents = new ArrayList<>();
    private final Map<Integer, String> businessUnits = new LinkedHashMap<>();
    private final Map<Integer, List<Treatment>> experiments = new LinkedHashMap<>();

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

    /**
     * Holds an experiment of the business unit with its treatments (all of one experiment id),
     * replacing one of the same id.
     */
    public synchronized void addExperiment(String businessUnit, List<Treatment> treatments) {
        int experimentId = treatments.get(0).getExperimentId();
        businessUnits.put(experimentId, businessUnit);
        experiments.put(experimentId, new ArrayList<>(treatments));
    }

    public void getAssignment(int experimentId, EntityIdEntity entity, Map<String, ?> context, AssignmentOptions options, CallbackListener<Treatment> callback) {
        Treatment treatment;
        synchronized (this) {
            if (!online && !options.isAllowRemoteAssgmnts()) {
                treatment = null;
            } else if (!experiments.containsKey(experimentId)) {
                callback.onFailure(new IXPException("No experiment " + experimentId));
                return;
            } else {
                treatment = assign(experimentId, entity);
            }
        }
        if (treatment == null) {
            callback.onFailure(new IXPException("The client is not initialized and remote assignments are not allowed"));
        } else {
            callback.onSuccess(treatment);
        }
    }

    public void getAssignment(String businessUnit, EntityIdEntity entity, Map<String, ?> context, AssignmentFilter filter, AssignmentOptions options, CallbackListener<List<Treatment>> callback) {
        List<Treatment> treatments = new ArrayList<>();
        synchronized (this) {
            if (!online && !options.isAllowRemoteAssgmnts()) {
                treatments = null;
            } else {
                for (Integer experimentId : experiments.keySet()) {
                    if (businessUnit.equals(businessUnits.get(experimentId))
                            && (filter.getExperimentIds().isEmpty() || filter.getExperimentIds().contains(experimentId))) {
                        treatments.add(assign(experimentId, entity));
                    }
                }
            }
        }
        if (treatments == null) {
            callback.onFailure(new IXPException("The client is not initialized and remote assignments are not allowed"));
        } else {
            callback.onSuccess(treatments);
        }
    }

    private Treatment assign(int experimentId, EntityIdEntity entity) {
        List<Treatment> treatments = experiments.get(experimentId);
        return treatments.get(Math.floorMod((experimentId + ":" + entity.getId()).hashCode(), treatments.size()));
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
