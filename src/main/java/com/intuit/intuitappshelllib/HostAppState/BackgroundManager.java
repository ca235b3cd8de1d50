/*
 * Counts started activities through the Application's lifecycle callbacks. Listeners are told when
 * the count rises from zero (foreground) or falls to zero (background). A stop caused by a
 * configuration change sets a flag that suppresses both the background event and the foreground
 * event of the next start, so a rotation fires neither. get registers the single instance with the
 * application on the first call only; later calls ignore their argument. Listeners sit in a
 * copy-on-write list, so one can unregister during a notification without breaking the loop.
 */
package com.intuit.intuitappshelllib.HostAppState;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the host app goes to the background (no activity started) and comes
 * back, from the application's activity callbacks. An activity recreated for a configuration change
 * does not count as leaving.
 */
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static BackgroundManager sInstance;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;
    private boolean changingConfigurations = false;

    public static synchronized BackgroundManager get(Application application) {
        if (sInstance == null) {
            sInstance = new BackgroundManager();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public void registerListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment tests the old count, so only a start from 0 to 1 fires foreground, and
        // not when it follows a configuration-change stop. The flag is reset right after, so only
        // that one start is skipped.
        if (startedActivities++ == 0 && !changingConfigurations) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        changingConfigurations = activity.isChangingConfigurations();
        // The count > 0 check keeps the counter from going negative on a stop with no matching
        // start. Background fires only on the step from 1 to 0.
        if (startedActivities > 0 && --startedActivities == 0 && !changingConfigurations) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed listener activity gets no more calls.
        if (activity instanceof Listener) {
            // Removes the activity as a listener, so an activity that registered itself is not
            // called after it is destroyed.
            listeners.remove(activity);
        }
    }
}
