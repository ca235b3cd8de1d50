package com.intuit.spc.authorization.handshake.internal.http.requests

import android.webkit.CookieManager
import com.intuit.spc.authorization.handshake.HydrateWebSessionCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import okhttp3.Headers
import okhttp3.Request
import java.net.URL

/**
 * Gives the app's web views the user's web session for [uri]: the access server hands out a
 * hydration URL, and the cookies that URL sets are put into the WebView cookie store.
 */
@JvmOverloads
fun HttpClient.hydrateWebSessionAsync(uri: URL, realmId: String?, handler: HydrateWebSessionCompletionHandler, onCompletion: () -> Unit = {}) {
    authorizationClient.runInBackground({
        val hydrationUrl = accessService.getHydrationUrl(AccessService.GetHydrationUrlRequest(uri, realmId ?: "")).await().url
        execute(Request.Builder().url(hydrationUrl).build()) { headers: Headers ->
            headers.values("Set-Cookie").forEach { CookieManager.getInstance().setCookie(uri.toString(), it) }
        }
        hydrationUrl
    }) { hydrationUrl, error ->
        onCompletion()
        if (hydrationUrl == null) {
            handler.hydrationFailed(error!!)
        } else {
            handler.hydrationCompleted()
        }
    }
}
