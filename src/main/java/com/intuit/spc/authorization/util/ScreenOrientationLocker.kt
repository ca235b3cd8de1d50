package com.intuit.spc.authorization.util

import android.content.pm.ActivityInfo
import androidx.fragment.app.FragmentActivity

/**
 * Locks a fragment activity to the SCREEN_ORIENTATION_LOCKED orientation
 *
 * SCREEN_ORIENTATION_LOCKED - keeps the screen at its current orientation, and does not re-orient the display under any circumstance.
 *
 * `lock` and `unlock` methods should always be called in pairs.
 */
internal class ScreenOrientationLocker {
    private var isLocked = false
    private var previousScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

    /**
     * Calls made while already locked are ignored, so the saved orientation stays the one from
     * before locking rather than LOCKED.
     */
    fun lock(activity: FragmentActivity?) {
        if (activity != null && !isLocked) {
            isLocked = true
            previousScreenOrientation = activity.requestedOrientation
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    fun unlock(activity: FragmentActivity?) {
        if (isLocked) {
            isLocked = false
            // With a null activity the lock state is still cleared, but no orientation is
            // restored.
            activity?.requestedOrientation = previousScreenOrientation
        }
    }
}
