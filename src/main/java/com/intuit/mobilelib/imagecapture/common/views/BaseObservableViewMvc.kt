/*
 * Gives views a listener set that register and unregister change and that subclasses read through
 * a read-only view.
 */
package com.intuit.mobilelib.imagecapture.common.views

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * BaseViewMvc with the listener set of common/BaseObservable.
 */
abstract class BaseObservableViewMvc<ListenerType> : BaseViewMvc(), ObservableViewMvc<ListenerType> {

    /**
     * Backed by a concurrent map, so listeners can change while another thread iterates;
     * registering a listener twice keeps one entry.
     */
    private val mListeners = Collections.newSetFromMap(ConcurrentHashMap<ListenerType, Boolean>(1))

    override fun registerListener(listener: ListenerType) {
        mListeners.add(listener)
    }

    override fun unregisterListener(listener: ListenerType) {
        mListeners.remove(listener)
    }

    protected val listeners: Set<ListenerType>
        get() = Collections.unmodifiableSet(mListeners)
}
