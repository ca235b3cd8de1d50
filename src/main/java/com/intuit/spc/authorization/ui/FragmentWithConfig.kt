package com.intuit.spc.authorization.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Simple class that will manage the config javabean carrying the fragment configuration, save it and reloading when
 * needed, letting you use it as a simple value.
 *
 * @param T the type of configuration used.
 */
abstract class FragmentWithConfig<T : Parcelable> : BaseAuthorizationClientActivityFragment() {
    lateinit var fragmentConfig : T protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // On first creation the subclass must set fragmentConfig itself. A recreated fragment
            // whose bundle lacks "config" throws here.
            fragmentConfig = savedInstanceState.getParcelable("config") ?: throw NullPointerException("null cannot be cast to non-null type T")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate. Saving before fragmentConfig is set throws.
        outState.putParcelable("config", fragmentConfig)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // try to load the layout - if there isn't one, subclasses are supposed to provide a view.
        return if (fragmentLayout > 0) {
            // attachToRoot stays false because the fragment manager adds the view to the
            // container.
            inflater.inflate(fragmentLayout, container, false)
        } else null
    }

    protected abstract val fragmentLayout: Int
}
