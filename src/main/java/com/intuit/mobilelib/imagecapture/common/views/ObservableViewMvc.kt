package com.intuit.mobilelib.imagecapture.common.views

/**
 * A view that reports to the listeners registered with it.
 */
interface ObservableViewMvc<ListenerType> : ViewMvc {
    fun registerListener(listener: ListenerType)

    fun unregisterListener(listener: ListenerType)
}
