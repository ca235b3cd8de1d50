/*
 * Builds, on each call, an external-identity SSO resource for Google sign-in that is bound to the
 * given sign-in fragment. The anonymous client gets the sign-in URL from the fragment's
 * authorization client, supplies a custom tabs callback that only logs navigation events, and
 * handles initialization failure. On failure, the handler broadcasts the exception locally and
 * then asks the same activity interaction to show an alert dialog.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.content.Intent
import android.os.Bundle

import androidx.browser.customtabs.CustomTabsCallback

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource

import java.io.UnsupportedEncodingException

internal class GoogleSsoResourceFactory(private val fragment: IdentifierFirstSignInFragment) : Function0<ExternalIdentitySSOResource> {
    override fun invoke(): ExternalIdentitySSOResource {
        val externalIdentitySSOClient = object : ExternalIdentitySSOResource.IExternalIdentitySSOClient {
            override fun getExternalIdentitySignInUrl(): String? {
                // The URL is null when it cannot be encoded
                return try {
                    fragment.authorizationClientActivityInteraction.getAuthorizationClient().retrieveGoogleSignInUrlInternal()
                } catch (e: UnsupportedEncodingException) {
                    // Only UnsupportedEncodingException is caught; any other exception from the
                    // URL lookup propagates to the caller.
                    null
                }
            }

            override fun getCustomTabsCallback(): CustomTabsCallback {
                return object : CustomTabsCallback() {
                    override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
                        Logger.getInstance().logDebug("navigationEvent=" + navigationEvent)
                    }
                }
            }

            override fun onExternalIdentitySSOInitializationFailure(exception: Exception) {
                // Listeners receive the exception through a local broadcast before the alert
                // dialog is requested.
                val intent = Intent("ACTION_ON_SIGN_IN_FAILURE")
                intent.putExtra("KEY_EXCEPTION", exception)
                fragment.authorizationClientActivityInteraction.sendLocalBroadcast(intent)
                val bundle = Bundle()
                bundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure)
                bundle.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", fragment.getString(R.string.webview_error_message_text))
                bundle.putSerializable("ARG_ALERT_EXCEPTION_OBJECT", exception)
                fragment.authorizationClientActivityInteraction.presentAlertDialog(bundle, null, "UnableToSignInAlertDialog")
            }
        }
        // requireActivity throws if the fragment is not attached, so invoke must run while it is
        // attached.
        return ExternalIdentitySSOResource(externalIdentitySSOClient, fragment.authorizationClientActivityInteraction, fragment.requireActivity())
    }
}
