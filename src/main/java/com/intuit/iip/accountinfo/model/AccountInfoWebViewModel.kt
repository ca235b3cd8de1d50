/*
 * Builds the embedded account-info page URL from a base URL, the device locale, the offering and
 * an optional realm. It then hydrates the web session for that URL through the HTTP client. The
 * result comes back through two one-shot LiveEvents: the URL on success, or the exception on
 * failure. Each call to loadAccountInfoWidget rebuilds the URL and starts a new hydration.
 */
package com.intuit.iip.accountinfo.model

import android.net.Uri
import android.webkit.URLUtil
import com.intuit.iip.common.LiveEvent
import com.intuit.iip.common.getFormattedLocale
import com.intuit.spc.authorization.handshake.HydrateWebSessionCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Offerings
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.hydrateWebSessionAsync
import com.intuit.spc.authorization.ui.async.CoroutineScopeViewModel
import java.net.URL
import java.util.Locale

class AccountInfoWebViewModel(
    private val accountInfoBaseUrl: String,
    private val httpClient: HttpClient,
    private val offeringId: String,
    private val realmId: String? = null
) : CoroutineScopeViewModel() {

    val hydrationCompletedEvent = LiveEvent<URL>()
    val hydrationFailedEvent = LiveEvent<Exception>()

    fun loadAccountInfoWidget() {
        val url = configureAccountInfoUrl()
        // A null realm is passed to hydration as an empty string, while the URL leaves out the
        // realm parameter in that case.
        httpClient.hydrateWebSessionAsync(
                uri = url,
                realmId = realmId ?: "",
                handler = object : HydrateWebSessionCompletionHandler {
                    override fun hydrationCompleted() {
                        // It emits the same URL that was hydrated, so the observer loads exactly
                        // that address.
                        hydrationCompletedEvent.value = url
                    }

                    override fun hydrationFailed(exception: Exception) {
                        hydrationFailedEvent.value = exception
                    }
                })
    }

    private fun configureAccountInfoUrl(): URL {
        val defaultLocale = Locale.getDefault()
        val locale = defaultLocale.getFormattedLocale()
        val accountInfoUri = Uri.parse(accountInfoBaseUrl)
        val uriBuilder = Uri.Builder().apply {
            scheme(accountInfoUri.scheme)
            authority(accountInfoUri.authority)
            path(accountInfoUri.path)
            appendQueryParameter("embeddedWeb", "true")
            appendQueryParameter("platform", "android")
            appendQueryParameter("loc", locale)
            appendQueryParameter("offering_id", offeringId)
            // Both rgn and prgn take the device's country code.
            appendQueryParameter("rgn", defaultLocale.country)
            appendQueryParameter("prgn", defaultLocale.country)
            // A null or blank realm adds no realm parameter.
            realmId?.takeIf { it.isNotBlank() }?.run {
                appendQueryParameter("realm", this)
            }
            // aid is added only when forOfferingId returns a value for this offering.
            Offerings.Product.forOfferingId(offeringId)?.run {
                appendQueryParameter("aid", this)
            }
        }
        val accountInfoUrl = uriBuilder.build()
        // If the built URL fails URLUtil.isValidUrl, the raw base URL is used without any added
        // parameters, and the URL constructor can still throw for a malformed base.
        return if (URLUtil.isValidUrl(accountInfoUrl.toString())) {
            URL(accountInfoUrl.toString())
        } else {
            URL(accountInfoBaseUrl)
        }
    }

}
