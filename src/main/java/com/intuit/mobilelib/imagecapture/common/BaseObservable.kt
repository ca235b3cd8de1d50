/*
 * Holds a listener set for subclasses, backed by a ConcurrentHashMap; adding the same listener
 * twice keeps one entry.
 */
package com.intuit.mobilelib.imagecapture.common

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class BaseObservable<LISTENER_CLASS> {
    private val mListeners = Collections.newSetFromMap(ConcurrentHashMap<LISTENER_CLASS, Boolean>(1))

    fun registerListener(listener: LISTENER_CLASS) {
        mListeners.add(listener)
    }

    fun unregisterListener(listener: LISTENER_CLASS) {
        mListeners.remove(listener)
    }

    /**
     * A read-only live view, not a copy, so later registrations show through it.
     */
    val listeners: Set<LISTENER_CLASS>
        get() = Collections.unmodifiableSet(mListeners)
}
