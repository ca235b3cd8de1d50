/*
 * Lets a fragment lazily get the FIDO client from its application, which must be a FidoApplication
 * or access throws.
 */
package com.intuit.iip.fido.android

import androidx.fragment.app.Fragment
import com.intuit.iip.fido.IFidoClient

fun Fragment.applicationFidoClient(): Lazy<IFidoClient> = lazy {
    val activity = requireActivity()
    val application = activity.application as? FidoApplication
        ?: throw IllegalStateException("Application must inherit from FidoApplication")
    application.getFidoClient(activity)
}
