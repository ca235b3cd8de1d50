/*
 * Pins an activity's orientation on lock and restores the orientation it had requested on unlock;
 * the isLocked flag ignores repeat locks, so the saved value is never overwritten with
 * SCREEN_ORIENTATION_LOCKED.
 */
package com.intuit.iip.common.util

import android.content.pm.ActivityInfo
import androidx.fragment.app.FragmentActivity

/**
 * Locks a Fragment screen's orientation using its parent Activity.
 */
internal class ScreenOrientationLocker {
    private var isLocked = false
    private var previousScreenOrientation = -1

    fun lock(activity: FragmentActivity?) {
        if (activity != null && !this.isLocked) {
            this.isLocked = true
            this.previousScreenOrientation = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    fun unlock(activity: FragmentActivity?) {
        if (this.isLocked) {
            this.isLocked = false
            // A null activity still clears the flag.
            activity?.requestedOrientation = this.previousScreenOrientation
        }
    }
}
