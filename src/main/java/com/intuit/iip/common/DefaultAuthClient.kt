package com.intuit.iip.common

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientIntegration

/**
 * The host app's authorization client, from its Application (an [AuthorizationClientIntegration]).
 */
fun Activity.defaultAuthClient(): Lazy<AuthorizationClient> = lazy {
    (application as AuthorizationClientIntegration).defaultAuthorizationClient
}

/** The host app's authorization client, from the Application of the fragment's activity. */
fun Fragment.defaultAuthClient(): Lazy<AuthorizationClient> = lazy {
    requireActivity().defaultAuthClient().value
}

/** The host app's authorization client, from the Application of the view's context. */
fun defaultAuthClient(view: View): Lazy<AuthorizationClient> = lazy {
    (view.context.applicationContext as AuthorizationClientIntegration).defaultAuthorizationClient
}
