/*
 * Locks and unlocks an activity's screen orientation. disableRotation combines the display
 * rotation with the configuration orientation to pin the orientation now shown, including the
 * reversed ones. reEnableRotation hands the choice back to the system by clearing the request.
 */
package com.intuit.iip.common.util.extensions

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.view.Surface

fun Activity.reEnableRotation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

fun Activity.disableRotation() {
    val rotation: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // A context without a display reports rotation 0, which counts as the normal orientation.
        // getDisplay throws instead of returning null for a context that has none.
        runCatching { display }.getOrNull()?.rotation ?: 0
    } else {
        @Suppress("DEPRECATION")
        windowManager.defaultDisplay.rotation
    }
    // An orientation that is neither portrait nor landscape returns early, leaving the existing
    // request unchanged.
    requestedOrientation = when (currentOrientation) {
        Configuration.ORIENTATION_PORTRAIT -> when (rotation) {
            Surface.ROTATION_0, Surface.ROTATION_270 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        }
        Configuration.ORIENTATION_LANDSCAPE -> when (rotation) {
            // For example, landscape at rotation 270 falls to else and locks reverse landscape.
            Surface.ROTATION_0, Surface.ROTATION_90 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
        else -> return
    }
}

@Suppress("DEPRECATION")
val Activity.currentOrientation get() = resources.configuration.orientation
