package com.intuit.uicomponents.interfaces

/**
 * An interface to all IDS classes that are progress views: the progress, in percent, they show.
 */
interface IDSProgressInterface {
    /**
     * The progress in percent; setting it animates to the new value.
     */
    var loadingProgress: Int

    /**
     * Sets the progress in percent, animated or at once.
     */
    fun loadingProgress(progress: Int, animate: Boolean)
}
