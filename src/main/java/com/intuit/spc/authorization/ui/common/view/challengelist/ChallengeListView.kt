package com.intuit.spc.authorization.ui.common.view.challengelist

import android.view.View
import android.view.ViewGroup

/**
 * Return a list of immediate child views within the given parent [ViewGroup].
 *
 * @receiver Parent [ViewGroup] from which the child [View] objects will be retrieved.
 * @return List of child [View] objects.
 */
internal val ViewGroup.childViews: List<View>
    get() = (0 until childCount).map(::getChildAt)
