/*
 * Runs an action on each child of a view group, with the children collected into a list before the
 * first action runs.
 */
package com.intuit.iip.common.util

import android.view.View
import android.view.ViewGroup

inline fun ViewGroup.forEachChild(action: (View) -> Unit) {
    (0..childCount).mapNotNull { getChildAt(it) }.forEach(action)
}
