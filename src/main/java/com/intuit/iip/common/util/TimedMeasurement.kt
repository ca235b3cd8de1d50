/*
 * Times a run from construction until stop() in seconds and records whether the lifecycle owner,
 * the process by default, was paused meanwhile. Construction starts the clock and posts the
 * observer's registration to the main thread, and stop posts its removal.
 */
package com.intuit.iip.common.util

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class TimedMeasurement(private val lifecycleOwner: LifecycleOwner? = ProcessLifecycleOwner.get()) {

    private var timeStarted = 0L
    private var didEnterBackgroundWhileExecuting = false

    private val lifecycleEventObserver = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_PAUSE) {
            // Set once and never reset, so any single pause during the run counts.
            didEnterBackgroundWhileExecuting = true
        }
    }

    init {
        start()
    }

    private fun start() {
        // elapsedRealtime keeps counting during deep sleep, so time spent in the background is
        // included.
        timeStarted = SystemClock.elapsedRealtime()
        addLifeCycleEventObserver()
    }

    fun stop(): Double {
        removeLifeCycleEventObserver()
        val timeElapsed = SystemClock.elapsedRealtime() - timeStarted
        // Converts milliseconds to seconds, so 1500 ms gives 1.5.
        return timeElapsed / 1000.0
    }

    fun didEnterBackgroundWhileExecuting(): Boolean = didEnterBackgroundWhileExecuting

    private fun addLifeCycleEventObserver() {
        // Posted because lifecycle observers are added on the main thread, so a pause that happens
        // before this runs is not seen.
        Handler(Looper.getMainLooper()).post {
            lifecycleOwner?.lifecycle?.addObserver(lifecycleEventObserver)
        }
    }

    private fun removeLifeCycleEventObserver() {
        // Also posted, so removal can happen after stop returns, and a pause arriving in between
        // still sets the flag.
        Handler(Looper.getMainLooper()).post {
            lifecycleOwner?.lifecycle?.removeObserver(lifecycleEventObserver)
        }
    }
}
