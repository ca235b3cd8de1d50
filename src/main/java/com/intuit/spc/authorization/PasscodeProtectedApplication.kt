package com.intuit.spc.authorization

import android.app.Application

/**
 * Base Application of hosts that use the SDK's app lock: it tracks the started activity.
 */
open class PasscodeProtectedApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(activityTrackerHack)
    }

    companion object {
        @JvmStatic
        val activityTrackerHack = ActivityTrackerHack()
    }
}
