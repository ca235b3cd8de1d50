/*
 * Collects web session configurations from loaded extensions. prepareWebSessions then starts one
 * WebSession per given configuration and files each one that succeeds under its name.
 * getWebSession hands ready sessions to widget creation, releaseWebSession and unInitialize drop
 * them, and foreground events are passed on to each of them. The configuration list and the ready
 * map are separate: onExtensionsRemoved clears only the list, and unInitialize clears only the
 * map.
 */
package com.intuit.intuitappshelllib.hydration;

import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.extensions.IExtensionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the "webSessions" extension: keeps the configured web sessions, starts them on request
 * and holds the ready ones by name.
 */
public class WebSessionManager implements IExtensionHandler {
    private ISandbox mSandbox;
    private final List<WebSessionConfig> mConfigs = new ArrayList<>();
    /**
     * Insertion-ordered, so foreground notifications reach sessions in the order they became
     * ready. A name that is readied again keeps its first position but holds the new session.
     */
    private final Map<String, WebSession> mSessions = new LinkedHashMap<>();

    public void setSandbox(ISandbox sandbox) {
        mSandbox = sandbox;
    }

    /**
     * Drops the ready sessions; the configurations stay.
     */
    public synchronized void unInitialize() {
        mSessions.clear();
    }

    public List<WebSessionConfig> getWebSessions() {
        return mConfigs;
    }

    public synchronized WebSession getWebSession(String name) {
        return mSessions.get(name);
    }

    /**
     * Starts each session; the callback gets the errors of those that failed (empty when all are
     * ready) once every one has finished.
     */
    public void prepareWebSessions(WebSessionConfig[] configs, final ICompletionCallback<List<AppShellError>> callback) {
        final List<AppShellError> errors = new ArrayList<>();
        if (configs == null || configs.length == 0) {
            callback.onSuccess(errors);
            return;
        }
        // A one-element array lets the anonymous callbacks decrement a shared count. For example,
        // three configs with one failure give a single callback, after the third finishes, with a
        // list of one error.
        final int[] pending = {configs.length};
        for (final WebSessionConfig config : configs) {
            WebSession session = new WebSession(new HydrationManager(config.getHydrationConfig()), mSandbox, config);
            session.startup(false, new ICompletionCallback<WebSession>() {
                @Override
                public void onSuccess(WebSession ready) {
                    // Guards mSessions against the other synchronized methods of this manager,
                    // such as getWebSession.
                    synchronized (WebSessionManager.this) {
                        mSessions.put(config.getName(), ready);
                    }
                    done(null);
                }

                @Override
                public void onFailure(AppShellError error) {
                    done(error);
                }

                private void done(AppShellError error) {
                    // Locking on errors makes the add and the decrement one step, so exactly one
                    // finisher sees zero and the callback fires once, even when sessions finish on
                    // different threads.
                    synchronized (errors) {
                        if (error != null) {
                            errors.add(error);
                        }
                        if (--pending[0] == 0) {
                            callback.onSuccess(errors);
                        }
                    }
                }
            });
        }
    }

    public synchronized void releaseWebSession(WebSession webSession) {
        // Removes only the first entry, in insertion order, whose value equals the session, so the
        // caller does not need the name.
        mSessions.values().remove(webSession);
    }

    /**
     * The pages keep running in the background; nothing to do until they come back.
     */
    public void onAppWentToBackground() {
    }

    public synchronized void onAppCameToForeground() {
        for (WebSession session : mSessions.values()) {
            session.onAppCameToForeground();
        }
    }

    @Override
    public synchronized void onExtensionsLoaded(List<JsonObject> extensions) {
        for (JsonObject json : extensions) {
            mConfigs.add(WebSessionConfig.fromJson(json));
        }
    }

    @Override
    public synchronized void onExtensionsRemoved() {
        mConfigs.clear();
    }
}
