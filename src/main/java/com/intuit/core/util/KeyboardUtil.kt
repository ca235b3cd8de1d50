/*
 * Detects keyboard show and hide by watching a content view's height on each global layout pass.
 * The tallest height seen in the current orientation is taken as the full app height, and any
 * shorter nonzero height means the keyboard is visible. That tallest height and the orientation
 * live in companion fields that every registered listener shares.
 */
package com.intuit.core.util

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver

class KeyboardUtil {

    /**
     * Interface used for listening to changes in the keyboard visibility.
     */
    interface KeyboardVisibilityListener {
        fun onKeyboardVisibilityChanged(keyboardVisible: Boolean)
    }

    @Suppress("unused")
    companion object {

        /**
         * Call this API to listen for keyboard show/hide changes
         */
        @JvmStatic
        fun addKeyboardVisibilityListener(context: Context, contentView: View, keyboardVisibilityListener: KeyboardVisibilityListener) {

            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                private var mPreviousHeight: Int = 0
                override fun onGlobalLayout() {

                    val newHeight = contentView.height
                    // Layout passes that leave the height unchanged return early, so the listener
                    // hears only about size changes.
                    if (newHeight == mPreviousHeight) {
                        return
                    }

                    mPreviousHeight = newHeight
                    // The full app height is only comparable within the same orientation
                    if (context.resources.configuration.orientation != currentOrientation) {
                        currentOrientation = context.resources.configuration.orientation
                        // Resetting to 0 makes the first height seen in the new orientation the
                        // new baseline, because the check below then accepts it.
                        mAppHeight = 0
                    }

                    if (newHeight >= mAppHeight) {
                        mAppHeight = newHeight
                    }
                    if (newHeight != 0) {
                        // With a tallest height of 1800 and a current height of 1000, the keyboard
                        // is reported visible; returning to 1800 reports it hidden.
                        if (mAppHeight > newHeight) {
                            keyboardVisibilityListener.onKeyboardVisibilityChanged(true)
                        } else {
                            keyboardVisibilityListener.onKeyboardVisibilityChanged(false)
                        }
                    }
                }
            })
        }

        private var mAppHeight: Int = 0

        private var currentOrientation: Int = -1
    }

}
