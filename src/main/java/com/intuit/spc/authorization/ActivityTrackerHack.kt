/*
 * Tracks the most recently started activity once it is registered as lifecycle callbacks on an
 * Application. Only onActivityStarted changes state, swapping in a new weak reference that callers
 * read through getActivityReference. Because the reference is weak, its referent can be null, both
 * before any activity starts and after the activity is collected.
 */
package com.intuit.spc.authorization

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

/**
 * Get the curent Activity
 */
class ActivityTrackerHack : Application.ActivityLifecycleCallbacks {

    /**
     * Starts out as an empty reference, so callers get a non-null WeakReference whose get()
     * returns null.
     */
    private var mActivityReference: WeakReference<Activity> = WeakReference(null)

    /**
     * Returns a WeakReference to the current activity.
     *
     * @return a WeakReference to the current activity.
     */
    fun getActivityReference(): WeakReference<Activity> {
        return mActivityReference
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Each start replaces the previous reference, so the last activity to start wins. For
        // example, if A starts, then B starts, then A stops, the reference still points to B.
        mActivityReference = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
