/*
 * Counts started activities to tell an Observer when the app moves between background and
 * foreground. A qualifying start after background arms cleanStart, and the next resume reports
 * foreground once. The stop that brings the count to zero reports background.
 */
package com.intuit.iip.fido.android

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.noknok.android.client.asm.authui.fps.FpActivity
import com.noknok.android.client.asm.keyguard.KgActivity

/**
 * This class is NOT multi thread safe
 */
class ActivityCounterProcessLifecycle(private val observer: Observer) : Application.ActivityLifecycleCallbacks {
    private var activityCount = 0
    private var wasInBackground = true
    private var cleanStart = false

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Clamps a negative count back to zero before counting this start.
        if (activityCount <= 0) {
            activityCount = 0
        }

        // Starts of KgActivity or FpActivity are counted but do not leave the background state, so
        // they raise no foreground event.
        if (wasInBackground && !shouldIgnoreForegroundingActivity(activity)) {
            cleanStart = true
            wasInBackground = false
        }
        activityCount++
    }

    override fun onActivityResumed(activity: Activity) {
        if (cleanStart) {
            cleanStart = false
            observer.appEnteredForeground()
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // When switching activities, the new one starts before the old stops (1, 2, 1), so only
        // the last stop reaches zero.
        activityCount--
        if (activityCount == 0) {
            wasInBackground = true
            observer.appEnteredBackground()
        }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    private fun shouldIgnoreForegroundingActivity(activity: Activity?): Boolean {
        return activity is KgActivity || activity is FpActivity
    }

    interface Observer {
        fun appEnteredForeground()
        fun appEnteredBackground()
    }
}
