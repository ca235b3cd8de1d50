package com.intuit.iip.partnerauth

import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.activateClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Callback form of retrievePartnerSignInUrl. The work runs in HttpClient.launchNetworking, and
 * success or failure is reported to the handler on Dispatchers.Main.
 */
fun AuthorizationClient.retrievePartnerSignInUrlAsyncInternal(partnerId: String,
                                                              extraParameters: Map<String, String> = emptyMap(),
                                                              completionHandler: RetrievePartnerSignInUrlCompletionHandler) {
    val client = this
    HttpClient.launchNetworking {
        try {
            val signInUrl = client.retrievePartnerSignInUrl(partnerId, extraParameters)
            withContext(Dispatchers.Main) {
                completionHandler.retrievePartnerSignInUrlCompleted(signInUrl.url, signInUrl.redirectUrlScheme)
            }
        } catch (ex: Exception) {
            withContext(Dispatchers.Main) {
                completionHandler.retrievePartnerSignInUrlFailed(ex)
            }
        }
    }
}

/**
 * Retrieve the Partner Sign In URL required to navigate and redirect the user to Partner Sign In.
 * @param partnerId The partnerId of the partner authenticating the user.
 * @param extraParameters The extra parameters added to the authentication request URL. This is optional.
 * @return The URL for the partner sign in.
 */
@Throws(IntuitAuthorizationException::class)
suspend fun AuthorizationClient.retrievePartnerSignInUrl(partnerId: String, extraParameters: Map<String, String> = emptyMap()): PartnerSignInUrlData {
    try {
        // Activation runs before clientId is read from secure data.
        if (isActivationRequiredInternal) {
            activateClient(this.httpClientInternal)
        }
        // A missing clientId fails here, before any state token is generated or stored.
        val clientId = secureDataInternal.clientId ?: throw IntuitAuthorizationException("Invalid authorization state")
        val scene = UUID.randomUUID().toString()
        // Each call overwrites the stored token, so only the latest URL's token is kept.
        lastSignInStateToken = scene
        val authorization = configurationUtilInternal.getPartnerSignInUrl(
            partnerId,
            offeringId,
            clientId,
            scopes,
            scene,
            extraParameters
        )
        val redirectUrlScheme = configurationUtilInternal.getRedirectUrlScheme()
        return PartnerSignInUrlData(authorization, redirectUrlScheme)
    }
    catch(ex:IntuitAuthorizationException) {
        // Already the declared type, so it is rethrown as is rather than wrapped again.
        throw ex;
    }
    catch (ex: Exception) {
        //Rethrow any unhandled exception as an IntuitAuthorizationException
        throw IntuitAuthorizationException(ex.message, ex)
    }
}
