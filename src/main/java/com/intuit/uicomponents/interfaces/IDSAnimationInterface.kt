package com.intuit.uicomponents.interfaces

import androidx.annotation.ColorInt

/**
 * An interface to all IDS classes that are Animation views. This interface helps define shared
 * attributes.
 */
interface IDSAnimationInterface {
    /**
     * Sets and gets the secondary color for an IDS animation.
     *
     * @param secondaryColor An int representing an animation secondary color.
     */
    fun setSecondaryColor(secondaryColor: Int)

    /**
     * The annotation targets the getter, so the value is a packed ARGB color, not a color resource
     * id.
     */
    @get:ColorInt
    val secondaryColor: Int
}
