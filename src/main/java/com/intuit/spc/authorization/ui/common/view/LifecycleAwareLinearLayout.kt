package com.intuit.spc.authorization.ui.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * This class is extended by custom linear layout components that require ways of observing changes
 * using lifecycle methods, since this kind of view does not share a similar lifecycle with
 * other UI components.
 *
 * @property lifecycleRegister A register used to track the lifecycle of this layout.
 */
@SuppressLint("ViewConstructor")
abstract class LifecycleAwareLinearLayout(context: Context) : LinearLayout(context), LifecycleOwner {

    /**
     * A register used to track the lifecycle of this layout.
     */
    private val lifecycleRegister: LifecycleRegistry by lazy {
        // The registry starts in INITIALIZED, so observers stay inactive until the first attach.
        LifecycleRegistry(this)
    }

    /**
     * Overrides inherited property from [LifecycleOwner].
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegister
    }

    /**
     * When this layout is attached to the [Window], it has entered [Lifecycle.State.STARTED].
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach moves to STARTED and each detach back to CREATED, so repeated attach cycles
        // re-activate the same observers. Nothing here reaches DESTROYED, so LiveData observers
        // are never removed automatically.
        lifecycleRegister.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    /**
     * When this layout is detached from the [Window], it has entered [Lifecycle.State.CREATED].
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lifecycleRegister.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
