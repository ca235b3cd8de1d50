/*
 * Opens an external identity provider's sign-in page in a Chrome Custom Tab. warmUpChromeTab binds
 * Chrome's Custom Tabs service and, once connected, warms the browser and prefetches the sign-in
 * URL through a session made from the client's callback. signInWithExternalProvider either
 * activates the authorization client and then retries itself, or launches the tab on that session.
 * Activation errors and a missing browser activity are reported to the client's failure callback.
 * unbindCustomTabsService releases the binding so warmUpChromeTab can bind again.
 */
package com.intuit.spc.authorization.resource

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.fragment.app.FragmentActivity
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.requests.activateClientAsync
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction

internal class ExternalIdentitySSOResource(
    private val externalIdentitySSOClient: IExternalIdentitySSOClient,
    private val authorizationClientActivityInteraction: AuthorizationClientActivityInteraction,
    private val activity: FragmentActivity,
) {

    /**
     * Supplied by the host screen, which also receives initialization errors.
     */
    interface IExternalIdentitySSOClient {
        /**
         * Return a CustomTabsCallback object to be notified on navigation events.
         */
        fun getCustomTabsCallback(): CustomTabsCallback

        fun getExternalIdentitySignInUrl(): String?

        fun onExternalIdentitySSOInitializationFailure(exception: Exception)
    }

    /**
     * Non-null from a bind that started until unbind, and it doubles as the already-bound flag.
     */
    private var chromeTabsConnection: CustomTabsServiceConnection? = null
    private var chromeTabClient: CustomTabsClient? = null

    /**
     * Built on first read, and lazy keeps that first result. A read before the service connects
     * stores null for the rest of this instance, even across unbind and rebind.
     */
    private val customTabsSession: CustomTabsSession? by lazy {
        chromeTabClient?.newSession(externalIdentitySSOClient.getCustomTabsCallback())
    }

    fun warmUpChromeTab() {

        // Binds at most once per instance until unbindCustomTabsService clears the connection.
        if (chromeTabsConnection != null) {
            return
        }

        chromeTabsConnection = object : CustomTabsServiceConnection() {
            override fun onServiceDisconnected(name: ComponentName) {

            }

            // Runs asynchronously after a successful bind, and warmup(0L) asks the browser process
            // to start before it is needed.
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                chromeTabClient = client
                if (chromeTabClient != null) {
                    val success = client.warmup(0L)
                    val warmupSuccessfulText = "warmup is " +  if (success) "successful" else "unsuccessful"
                    Logger.getInstance().logDebug(warmupSuccessfulText)
                }

                val authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient()
                // Reading customTabsSession here creates it from the newly stored client. The URL
                // is prefetched only when activation is no longer pending.
                if (customTabsSession != null && (authorizationClient.isActivationRequiredInternal.not())) {
                    customTabsSession!!.mayLaunchUrl(
                        Uri.parse(externalIdentitySSOClient.getExternalIdentitySignInUrl()),
                        null,
                        null
                    )
                }
            }
        }

        val bindChromeCustomTabs = CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", chromeTabsConnection as CustomTabsServiceConnection)
        Logger.getInstance().logDebug("bindCustomTabsService is " +  if (bindChromeCustomTabs) "successful" else "unsuccessful")

        // Clearing the connection lets a later warmUpChromeTab call try binding again.
        if (bindChromeCustomTabs.not()) {
            chromeTabsConnection = null
        }
    }

    private fun activateClientForSignInWithExternalProviderAsync() {
        val httpClientInternal = authorizationClientActivityInteraction.getAuthorizationClient().httpClientInternal

        // On success, sign-in is retried from the start. On failure, the error is logged and
        // the client is notified.
        activateClientAsync(httpClientInternal,
            { signInWithExternalProvider() },
            { error ->
                Logger.getInstance().logError(error.localizedMessage)
                externalIdentitySSOClient.onExternalIdentitySSOInitializationFailure(error)
            }
        )
    }

    /**
     * Branches on the activation flag. If activation is pending, it runs asynchronously and
     * re-enters this method on success. Otherwise the keyboard is hidden and the tab launched.
     */
    fun signInWithExternalProvider() {
        val authorizationClient = authorizationClientActivityInteraction.getAuthorizationClient()
        CommonUtil.validateAuthorizationClientType(authorizationClient, javaClass.simpleName)

        if (authorizationClient.isActivationRequiredInternal) {
            activateClientForSignInWithExternalProviderAsync()
        }
        else {
            authorizationClientActivityInteraction.dismissKeyboard()

            try {
                // The session is null if the service never connected, and the builder then makes a
                // tab without the warmed-up session.
                val intent = CustomTabsIntent.Builder(customTabsSession).build()
                // Assignment replaces whatever flags the built intent carried rather than adding
                // to them.
                intent.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.launchUrl(activity, Uri.parse(externalIdentitySSOClient.getExternalIdentitySignInUrl()))
            }
            catch (ex: ActivityNotFoundException) {
                Logger.getInstance().logError(ex.localizedMessage)
                externalIdentitySSOClient.onExternalIdentitySSOInitializationFailure(ex)
            }
        }
    }

    /**
     * Unbinds only when a connection is held. Clearing both fields permits a fresh bind, though
     * the lazily created session is not reset.
     */
    fun unbindCustomTabsService() {
        chromeTabsConnection?.let {
            activity.unbindService(it)
        }
        chromeTabsConnection = null
        chromeTabClient = null
    }
}
