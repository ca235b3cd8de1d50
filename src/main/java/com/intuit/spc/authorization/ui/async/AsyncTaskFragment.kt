package com.intuit.spc.authorization.ui.async

import android.os.Bundle
import android.os.Parcelable
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment

/**
 * A screen that runs its work from a configuration [T], kept in its arguments so that it outlives
 * the fragment being recreated.
 */
abstract class AsyncTaskFragment<out T : Parcelable> : BaseAuthorizationClientActivityFragment() {

    var fragmentConfig: @UnsafeVariance T
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        get() = requireArguments().getParcelable<Parcelable>(ARG_CONFIG) as T
        set(value) {
            arguments = (arguments ?: Bundle()).apply { putParcelable(ARG_CONFIG, value) }
        }

    private companion object {
        const val ARG_CONFIG = "ARG_FRAGMENT_CONFIG"
    }
}
