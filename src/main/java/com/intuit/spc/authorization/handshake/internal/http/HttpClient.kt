package com.intuit.spc.authorization.handshake.internal.http

import android.content.Context
import android.util.Base64
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.handshake.internal.IntuitCaptchaProvider
import com.intuit.spc.authorization.ui.captcha.CaptchaCallingContext
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.http.services.error.AuthorizationServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.IUSServiceErrorResponse
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import com.intuit.iip.remotesignin.service.RemoteSignInApprovalErrorResponse
import com.intuit.iip.remotesignin.service.RemoteSignInService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request as OkHttpRequest
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's HTTP client: Retrofit services bound to the identity servers of the client's
 * configuration. Calls marked [AuthorizationRequired] carry the user's bearer access token.
 */
class HttpClient internal constructor(internal val authorizationClient: AuthorizationClientInternal) {

    val context: Context get() = authorizationClient.contextInternal

    internal val okHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        val method = request.tag(Invocation::class.java)?.method()
        val accessToken = authorizationClient.secureDataInternal.accessToken
        val builder = request.newBuilder()
        if (method?.isAnnotationPresent(AuthorizationRequired::class.java) == true && request.header("Authorization") == null && accessToken != null) {
            builder.header("Authorization", "Bearer $accessToken")
        }
        // Calls marked for risk profiling carry the device's profile (ThreatMetrix session) in their headers.
        if (method?.isAnnotationPresent(RiskProfilingRequired::class.java) == true || method?.isAnnotationPresent(RiskProfilingRequiredWithTimeMeasurement::class.java) == true) {
            val callingContext = method.getAnnotation(RiskProfilingRequiredWithTimeMeasurement::class.java)?.riskProfilerCallingContext
            runBlocking { authorizationClient.riskProfiler.getHttpHeaders(callingContext) }.forEach { (name, value) -> builder.header(name, value) }
        }
        chain.proceed(builder.build())
    }.build()

    internal val authorizationService: AuthorizationService by lazy {
        create(authorizationClient.configurationUtilInternal.getAuthorizationServerBaseUrl(), AuthorizationServiceErrorResponse::class.java)
    }

    internal val accessService: AccessService by lazy {
        create(authorizationClient.configurationUtilInternal.getAccessServerBaseUrl(), IUSServiceErrorResponse::class.java)
    }

    internal val accountsService: AccountsService by lazy {
        create(authorizationClient.configurationUtilInternal.getAccountsServerBaseUrl(), IUSServiceErrorResponse::class.java)
    }

    val authProvider: AuthProvider get() = authorizationClient

    val remoteSignInService: RemoteSignInService by lazy {
        create(authorizationClient.configurationUtilInternal.getRemoteSignInServerBaseUrl(), RemoteSignInApprovalErrorResponse::class.java)
    }

    private inline fun <reified S> create(configuredBaseUrl: String, errorResponseType: Class<out ServiceErrorResponse>? = null): S = Retrofit.Builder()
        .baseUrl(baseUrl(configuredBaseUrl))
        .client(okHttpClient)
        .addCallAdapterFactory(ErrorHandlingCall.Factory(errorResponseType?.let { ErrorHandlingCall.ErrorHandling(it, context, authProvider) }))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(S::class.java)

    internal fun baseUrl(configuredBaseUrl: String): String = System.getProperty(SERVER_URL_PROPERTY) ?: configuredBaseUrl

    /** Shows the environment's captcha page when a call made for a [CaptchaCallingContext] is refused until one is solved. */
    internal val captchaProvider: CaptchaProvider by lazy {
        IntuitCaptchaProvider(context, authorizationClient.offeringIdInternal.orEmpty(),
            authorizationClient.configurationUtilInternal.getSignInCaptchaUrl(), authorizationClient.configurationUtilInternal.getRedirectUrl()) {
            (authorizationClient as? AuthorizationClient)?.isWindowManagerFlagSecure == true
        }
    }

    /**
     * Sends [request] and answers the response body; a refused call throws [NetworkCommunicationException].
     * A call made for [captchaCallingContext] that the server refuses until a captcha is solved is sent
     * again with the captcha's token.
     */
    internal fun execute(request: OkHttpRequest, errorResponseType: Class<out ServiceErrorResponse>? = null,
                         captchaCallingContext: CaptchaCallingContext? = null, onHeaders: (Headers) -> Unit = {}): String {
        val token = okHttpClient.newCall(request).execute().use { response ->
            if (captchaCallingContext == null || !captchaProvider.isCaptchaResponse(response)) {
                return read(response, errorResponseType, onHeaders)
            }
            runBlocking { captchaProvider.startCaptchaActivity(captchaCallingContext) }
        }
        return execute(request.newBuilder().header(captchaProvider.captchaTokenHeaderName, token.orEmpty()).build(), errorResponseType, null, onHeaders)
    }

    private fun read(response: okhttp3.Response, errorResponseType: Class<out ServiceErrorResponse>?, onHeaders: (Headers) -> Unit): String {
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            errorResponseType?.let { type ->
                runCatching { Gson().fromJson(body, type) }.getOrNull()?.handleResponse(response, context, authProvider)
            }
            throw NetworkCommunicationException(response.code, body.ifEmpty { response.message })
        }
        onHeaders(response.headers)
        return body
    }

    /** Trades the refresh token for new tokens (a blocking call). */
    internal fun refreshAccessToken(refreshToken: String, scopes: Collection<String>?, realmId: String?, userContextRealmId: String?): AuthorizationService.AccessAndRefreshTokenResponse {
        val form = FormBody.Builder().add("grant_type", "refresh_token").add("refresh_token", refreshToken)
        scopes?.takeIf { it.isNotEmpty() }?.let { form.add("scope", it.joinToString(" ")) }
        realmId?.let { form.add("x_realm_id", it) }
        userContextRealmId?.let { form.add("x_user_context_realm_id", it) }
        val request = OkHttpRequest.Builder()
            .url(baseUrl(authorizationClient.configurationUtilInternal.getAuthorizationServerBaseUrl()) + "oauth2/v1/tokens/bearer")
            .header("Authorization", clientAuthorization())
            .post(form.build())
            .build()
        return Gson().fromJson(execute(request, AuthorizationServiceErrorResponse::class.java), AuthorizationService.AccessAndRefreshTokenResponse::class.java)
    }

    /** Revokes [token] at the authorization server (a blocking call). */
    fun revokeToken(token: String) {
        authorizationService.revokeToken(clientAuthorization(), token).execute()
    }

    /** Looks [username] up at the access server; answers the HTTP status (200: taken, 499: no such user). */
    internal fun checkUsername(username: String, accessToken: String, namespaceId: String?, offeringId: String?): Int {
        val url = baseUrl(authorizationClient.configurationUtilInternal.getAccessServerBaseUrl()) + "v1/users/me?username=" +
                URLEncoder.encode(username, "utf-8") + "&fields=none"
        val request = OkHttpRequest.Builder().url(url).header("Authorization", "Bearer $accessToken")
            .header("intuit_offeringId", offeringId.orEmpty())
            .apply { if (!namespaceId.isNullOrEmpty()) header("namespace_id", namespaceId) }
            .build()
        return okHttpClient.newCall(request).execute().use { it.code }
    }

    /** "Basic" header of the activated client's id and secret. */
    internal fun clientAuthorization(): String {
        // One transaction reads both, so an activation running alongside can't pair one client's id with another's secret.
        val (clientId, clientSecret) = authorizationClient.secureDataInternal.transactionBlocking { clientId to clientSecret }
        if (clientId == null) throw IntuitAuthorizationException("Client is not activated")
        val credentials = "$clientId:$clientSecret"
        return "Basic " + Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
    }

    internal suspend fun requestAccessTokenWithAuthorizationCode(authorizationCode: String): AuthorizationService.AccessAndRefreshTokenResponse =
        authorizationService.requestAccessTokenWithAuthorizationCode(
            clientAuthorization(),
            authorizationCode,
            authorizationClient.configurationUtilInternal.getRedirectUrl(),
            realmId = authorizationClient.secureDataInternal.realmId
        ).await()

    internal suspend fun requestAccessTokenWithClientCredentials(): AuthorizationService.AccessTokenResponse =
        authorizationService.requestAccessTokenWithClientCredentials(clientAuthorization()).await()

    /** A request of the old transactions, built by hand: [name] names it in the log. */
    class Request(val name: String, val url: URL, val method: Method, val headers: Map<String, String>, val body: ByteArray?) {
        enum class Method { GET, POST, PUT, DELETE }
    }

    /** The answer to a [Request]: its status, headers and body, or the [error] that kept it from arriving. */
    class Response(val statusCode: Int, val headers: Response.Headers, val content: ByteArray?, val error: Exception?) {
        val contentText: String get() = content?.toString(Charsets.UTF_8).orEmpty()

        /** Header values by name, in any case. */
        class Headers(private val headers: okhttp3.Headers) {
            fun getHeaderValue(name: String): String? = headers[name]
        }
    }

    /**
     * Sends [request] to its URL (through the server setting) and answers the response, whatever its
     * status; a request that gets no answer gives a response with status 0 and the [Response.error].
     */
    fun sendHttpRequest(request: Request): Response {
        val configured = request.url.toString()
        val serverUrl = System.getProperty(SERVER_URL_PROPERTY)
        val url = if (serverUrl == null) configured else serverUrl.trimEnd('/') + request.url.file
        val body = request.body?.toRequestBody()
        val httpRequest = OkHttpRequest.Builder().url(url)
            .method(request.method.name, body ?: if (request.method == Request.Method.GET) null else ByteArray(0).toRequestBody())
            .apply { request.headers.forEach { (name, value) -> header(name, value) } }
            // A sign-in waiting on a challenge is named by its auth context id, as the Retrofit calls name it.
            .apply { authProvider.getAuthContextId()?.takeIf { "intuit_auth_context_id" !in request.headers }?.let { header("intuit_auth_context_id", it) } }
            .build()
        Logger.getInstance().logInfo("HttpClient: sending ${request.name}")
        return try {
            okHttpClient.newCall(httpRequest).execute().use {
                Response(it.code, Response.Headers(it.headers), it.body?.bytes(), null)
            }
        } catch (e: IOException) {
            Response(0, Response.Headers(okhttp3.Headers.headersOf()), null, NetworkCommunicationException(0, e.message, e))
        }
    }

    companion object {
        /**
         * The one setting that points every identity server at another base URL (such as the
         * local sign-in server) for tests and the start command; unset, the configured URLs hold.
         */
        const val SERVER_URL_PROPERTY = "spc.authorization.serverUrl"

        private val networkingScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        @JvmStatic
        fun launchNetworking(block: suspend CoroutineScope.() -> Unit): Job = networkingScope.launch(block = block)
    }
}
