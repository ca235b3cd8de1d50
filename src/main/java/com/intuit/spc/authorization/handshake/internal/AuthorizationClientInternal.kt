package com.intuit.spc.authorization.handshake.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.intuit.iip.accountinfo.ui.AccountInfoView
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.intuit.iip.common.util.SignUpSignInInputServices
import com.intuit.iip.common.util.TimedMeasurement
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.nnl.NnlFidoClient
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.AuthorizationClientConfiguration
import com.intuit.spc.authorization.BiometricAuthMethod
import com.intuit.spc.authorization.BiometricAuthSuggestionContext
import com.intuit.spc.authorization.BiometricAuthSuggestionDelegate
import com.intuit.spc.authorization.biometric.isBiometricAuthSupported
import com.intuit.spc.authorization.SessionPolicy
import com.intuit.spc.authorization.TestingConfiguration
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.AuthorizationState
import com.intuit.spc.authorization.handshake.CheckAuthorizationCompletionHandler
import com.intuit.spc.authorization.handshake.CheckAuthorizationResult
import com.intuit.spc.authorization.handshake.CheckUsernameAvailabilityCompletionHandler
import com.intuit.spc.authorization.handshake.PerformRiskProfilingCompletionHandler
import com.intuit.spc.authorization.handshake.RefreshAccessTokenCompletionHandler
import com.intuit.spc.authorization.handshake.RegistrationCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveMergeCandidatesCompletionHandler
import com.intuit.spc.authorization.handshake.RiskProfilingData
import com.intuit.spc.authorization.handshake.CheckAccountMigratedCompletionHandler
import com.intuit.spc.authorization.handshake.RetrieveWebSessionHydrationUrlCompletionHandler
import com.intuit.spc.authorization.handshake.SignInCompletionHandler
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler
import com.intuit.spc.authorization.handshake.AuthenticationCompletionHandler
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.fido.FidoController
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.http.requests.hydrateWebSessionAsync
import com.intuit.spc.authorization.handshake.HydrateWebSessionCompletionHandler
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler
import com.intuit.spc.authorization.handshake.internal.http.performRiskProfiling
import com.intuit.spc.authorization.handshake.internal.http.requests.activateClient
import com.intuit.spc.authorization.handshake.internal.http.services.AccessService
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode.VerifySignInChallengeCodeAsyncTask
import com.intuit.spc.authorization.handshake.internal.transactions.fido.registration.FidoRegistrationAsyncTask
import com.intuit.spc.authorization.handshake.internal.http.services.AuthorizationService
import com.intuit.spc.authorization.handshake.internal.security.SecureData
import com.intuit.spc.authorization.handshake.internal.security.addSignInDateTime
import com.intuit.spc.authorization.handshake.internal.security.deleteFidoData
import com.intuit.spc.authorization.handshake.internal.security.deleteRealmIds
import com.intuit.spc.authorization.handshake.internal.security.deleteTokenData
import com.intuit.spc.authorization.handshake.internal.transactions.sessiontransfer.SessionTransferCompletionHandler
import com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask
import com.intuit.spc.authorization.ui.signout.SignOutAsyncBackgroundTaskFragment
import java.net.URL
import java.security.MessageDigest
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * The state and the calls behind [AuthorizationClient]: the client's configuration, its tokens in
 * [SecureData] and its [HttpClient].
 */
open class AuthorizationClientInternal private constructor(
    androidContext: Context,
    envType: IdentityEnvironment,
    internal val appToken: String,
    val authorizedIdentitySlot: Int,
    offeringId: String?,
    val offeringName: String?,
    testingConfiguration: TestingConfiguration?,
    secureData: SecureData?,
    private val fallbackClientId: String?
) : AuthProvider {
    constructor(androidContext: Context, envType: IdentityEnvironment, appToken: String) :
            this(androidContext, envType, appToken, 0)

    constructor(androidContext: Context, envType: IdentityEnvironment, appToken: String, authorizedIdentitySlot: Int) :
            this(androidContext, envType, appToken, authorizedIdentitySlot, null, null, null, null, null)

    internal constructor(androidContext: Context, envType: IdentityEnvironment, appToken: String, authorizedIdentitySlot: Int,
                         offeringId: String?, offeringName: String?, testingConfiguration: TestingConfiguration?) :
            this(androidContext, envType, appToken, authorizedIdentitySlot, offeringId, offeringName, testingConfiguration, null, null)

    constructor(androidContext: Context, envType: IdentityEnvironment, appToken: String, secureData: SecureData, fallbackClientId: String) :
            this(androidContext, envType, appToken, 0, null, null, null, secureData, fallbackClientId)

    /** Unlock durations the user can pick for the app lock. */
    enum class LockDuration(@JvmField val seconds: Int) {
        IMMEDIATE(0),
        TWO_MINUTES(2 * 60),
        FIFTEEN_MINUTES(15 * 60),
        ONE_HOUR(60 * 60),
        INFREQUENTLY(7 * 24 * 60 * 60);

        companion object {
            /** The duration stored as [seconds]; a longer one than an hour (a session policy's maximum) is INFREQUENTLY. */
            @JvmStatic
            fun valueOf(seconds: Int?): LockDuration? = when {
                seconds == null -> null
                seconds > ONE_HOUR.seconds -> INFREQUENTLY
                else -> values().firstOrNull { it.seconds == seconds }
            }
        }
    }

    @JvmField protected var mNamespaceId: String? = null
    @JvmField protected var mScopes: Collection<String>? = null
    @JvmField protected var mTargetAAL: Int? = null
    @JvmField protected var mOfferingInfo: Map<String, String>? = null
    @JvmField protected var mOfferingId: String? = offeringId
    @JvmField protected var mSessionPolicy: SessionPolicy? = null
    @JvmField protected var authorizationClientConfiguration: AuthorizationClientConfiguration? = null

    internal val offeringInfoInternal: Map<String, String>? get() = mOfferingInfo

    internal val offeringIdInternal: String? get() = mOfferingId

    val contextInternal: Context = androidContext.applicationContext ?: androidContext
    val context: Context get() = contextInternal

    @get:JvmName("getTestingConfiguration")
    internal val testingConfiguration: TestingConfiguration = testingConfiguration ?: TestingConfiguration()

    var configurationUtilInternal = ConfigurationUtil(contextInternal, envType, null)
    val configurationUtil: ConfigurationUtil get() = configurationUtilInternal

    var secureDataInternal: SecureData = secureData
        ?: SecureData(contextInternal, DataProtection(contextInternal, "AuthorizationClientSecureData$authorizedIdentitySlot"))
    val secureData: SecureData get() = secureDataInternal

    val httpClientInternal = HttpClient(this)

    /** Profiles the device for the calls that carry risk headers; the last good session is kept for an hour. */
    internal val riskProfiler: RiskProfiler by lazy {
        TrustDefenderRiskProfiler(
            configurationUtilInternal.getRiskProfilingAdapterId(),
            configurationUtilInternal.getThreatMetrixOrganizationId(),
            contextInternal,
            object : RiskProfiler.CacheProvider {
                override val sessionId: String? get() = secureDataInternal.sessionId
                override val sessionIdSavedDateTime: Date? get() = secureDataInternal.sessionIdSavedDateTime
                override fun saveSessionId(sessionId: String?) {
                    secureDataInternal.transactionBlocking {
                        this.sessionId = sessionId
                        sessionIdSavedDateTime = Date()
                    }
                }
            },
            this.testingConfiguration.forceRiskProfilingFailure,
            onFailure = { Logger.getInstance().logWarn("Risk profiling failed: $it") },
            onTimedMeasurement = { _, timedMeasurement -> measureExecutionTime(timedMeasurement, MetricsEventName.RISK_PROFILING_COMPLETED) }
        )
    }
    val httpClient: HttpClient get() = httpClientInternal

    /** Failed sign-in attempts since the last successful one (the sign-in screen counts them). */
    var signInFailureCount = 0
        private set

    fun incrementSignInFailureCount() {
        signInFailureCount++
    }

    fun resetSignInFailureCount() {
        signInFailureCount = 0
    }

    /** The state token of the last partner or browser sign-in URL handed out. */
    var lastSignInStateToken: String? = null

    /** Asked by the sign-in screens whether to suggest biometric unlock; set by the host app. */
    var biometricAuthSuggestionDelegate: BiometricAuthSuggestionDelegate? = null

    val assetId: String? get() = configurationUtilInternal.assetId

    /** The client has to be activated (given its id and secret) before it can sign anyone in. */
    val isActivationRequiredInternal: Boolean get() = secureDataInternal.clientId == null

    val authorizationStateInternal: AuthorizationState
        get() {
            val refreshTokenEnd = secureDataInternal.refreshTokenValidEndDateTime
            return when {
                secureDataInternal.refreshToken == null || (refreshTokenEnd != null && refreshTokenEnd.before(Date())) -> AuthorizationState.SIGNED_OUT
                secureDataInternal.fidoLockedDateTime != null -> AuthorizationState.APPLICATION_LOCKED
                else -> AuthorizationState.SIGNED_IN
            }
        }

    /** When the user last signed in (or unlocked with FIDO through the server). */
    val lastSignInDateTimeInternal: Date? get() = secureDataInternal.lastSignInDateTime

    val isBiometricLockingEnabledInternal: Boolean get() = secureDataInternal.isFidoBiometricEnabled
    val isScreenLockingEnabledInternal: Boolean get() = secureDataInternal.isFidoScreenLockEnabled
    val isPreFidoFingerprintLockingEnabledInternal: Boolean get() = secureDataInternal.isLegacyFingerprintEnabled == true

    /**
     * Whether to offer biometric unlock after a sign-in: the device has a biometric and it is not on
     * yet, and the testing setting, or else the host's delegate from the suggestion and sign-in history, asks for it.
     */
    fun shouldSuggestBiometricAuthInternal(): Boolean {
        if (isBiometricLockingEnabledInternal || !contextInternal.isBiometricAuthSupported()) return false
        return when (testingConfiguration.biometricAuthSuggestionFrequency) {
            TestingConfiguration.BiometricAuthSuggestionFrequency.NEVER -> false
            TestingConfiguration.BiometricAuthSuggestionFrequency.ALWAYS_IF_BIOMETRIC_AUTH_ENROLLED -> true
            TestingConfiguration.BiometricAuthSuggestionFrequency.NORMAL -> biometricAuthSuggestionDelegate?.shouldSuggestBiometricAuth(
                BiometricAuthSuggestionContext(BiometricAuthMethod.BIOMETRIC,
                    secureDataInternal.fidoBiometricPromptedDateTimeList, secureDataInternal.signInDateTimeList)) == true
        }
    }

    /** The SMS retriever hash of this app's package and signing certificate. */
    val smsAppHashPreProd: String?
        get() = try {
            val packageName = contextInternal.packageName
            @Suppress("DEPRECATION")
            contextInternal.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
                ?.firstOrNull()?.let { signature ->
                    val digest = MessageDigest.getInstance("SHA-256").digest("$packageName ${signature.toCharsString()}".toByteArray())
                    Base64.encodeToString(digest.copyOf(9), Base64.NO_PADDING or Base64.NO_WRAP).substring(0, 11)
                }
        } catch (e: Exception) {
            Logger.getInstance().log(e)
            null
        }

    fun getFidoClientInternal(activity: Activity): IFidoClient = NnlFidoClient(activity)

    /** Checks that the user is signed in, refreshing an expired access token first. */
    @Throws(IntuitAuthorizationException::class)
    fun checkAuthorizationInternal(): CheckAuthorizationResult {
        if (authorizationStateInternal != AuthorizationState.SIGNED_IN) {
            throw IntuitAuthorizationException("User is not signed in")
        }
        val accessTokenEnd = secureDataInternal.accessTokenValidEndDateTime
        if (secureDataInternal.accessToken == null || (accessTokenEnd != null && accessTokenEnd.before(Date()))) {
            refreshAccessTokenInternal(mScopes)
        }
        return CheckAuthorizationResult(mutableMapOf("Authorization" to "Bearer ${secureDataInternal.accessToken}"))
    }

    fun checkAuthorizationAsyncInternal(completionHandler: CheckAuthorizationCompletionHandler) =
        runInBackground({ checkAuthorizationInternal() }) { result, error ->
            completionHandler.checkAuthorizationCompleted(result, error)
        }

    @Throws(IntuitAuthorizationException::class)
    fun getWebRequestAuthorizationHeadersInternal(): Map<String, String> =
        checkAuthorizationInternal().webRequestAuthorizationHeaders

    @Throws(IntuitAuthorizationException::class)
    fun refreshAccessTokenInternal(scopes: Collection<String>?): Collection<String> =
        refreshAccessTokenInternal(scopes, secureDataInternal.realmId, secureDataInternal.userContextRealmId)

    private fun refreshAccessTokenInternal(scopes: Collection<String>?, realmId: String?, userContextRealmId: String?): Collection<String> {
        val refreshToken = secureDataInternal.refreshToken ?: throw IntuitAuthorizationException("User is not signed in")
        val response = httpClientInternal.refreshAccessToken(refreshToken, scopes, realmId, userContextRealmId)
        secureDataInternal.transactionBlocking {
            this.realmId = realmId
            this.userContextRealmId = userContextRealmId
        }
        storeAccessAndRefreshTokensInternal(response, secureDataInternal.isAccessTokenRestricted)
        return response.scope?.split(" ")?.filter { it.isNotEmpty() } ?: scopes?.toList() ?: emptyList()
    }

    fun refreshAccessTokenAsyncInternal(scopes: Collection<String>?, completionHandler: RefreshAccessTokenCompletionHandler?) =
        refreshAccessTokenAsyncInternal(scopes, secureDataInternal.realmId, secureDataInternal.userContextRealmId, completionHandler)

    fun refreshAccessTokenAsyncInternal(scopes: Collection<String>?, realmId: String?, userContextRealmId: String?,
                                        completionHandler: RefreshAccessTokenCompletionHandler?) =
        runInBackground({ refreshAccessTokenInternal(scopes, realmId, userContextRealmId) }) { newScopes, error ->
            completionHandler?.refreshAccessTokenCompleted(newScopes, error)
        }

    /** Keeps the tokens the authorization server issued, with the times they are valid. */
    internal fun storeAccessAndRefreshTokensInternal(response: AuthorizationService.AccessAndRefreshTokenResponse, isAccessTokenRestricted: Boolean) {
        val now = Date()
        val accessTokenSeconds = testingConfiguration.accessTokenExpirationOverride ?: response.expiresIn
        val refreshTokenSeconds = testingConfiguration.refreshTokenExpirationOverride ?: response.refreshTokenExpiresIn
        secureDataInternal.transactionBlocking {
            accessToken = response.accessToken
            accessTokenValidStartDateTime = now
            accessTokenValidEndDateTime = Date(now.time + accessTokenSeconds * 1000)
            this.isAccessTokenRestricted = isAccessTokenRestricted
            if (response.refreshToken != null) {
                refreshToken = response.refreshToken
                refreshTokenValidStartDateTime = now
                refreshTokenValidEndDateTime = refreshTokenSeconds?.let { Date(now.time + it * 1000) }
            }
        }
    }

    /** Signs the app itself in (client credentials); the token is kept as the proxy access token. */
    fun signInWithClientCredentialsAsyncInternal(completionHandler: SignInCompletionHandler) {
        completionHandler.signInStarted()
        runInBackground({ requestClientAccessToken() }) { _, error ->
            completionHandler.signInCompleted(RequestAccessTokenAsyncTask.Result().apply {
                this.error = error
                scopes = mScopes?.toList()
            })
        }
    }

    private suspend fun requestClientAccessToken(): String {
        if (isActivationRequiredInternal) activateClient(httpClientInternal)
        val response = httpClientInternal.requestAccessTokenWithClientCredentials()
        val now = Date()
        secureDataInternal.transactionBlocking {
            proxyAccessToken = response.accessToken
            proxyAccessTokenValidStartDateTime = now
            proxyAccessTokenValidEndDateTime = Date(now.time + response.expiresIn * 1000)
        }
        return response.accessToken
    }

    /** Runs [work] off the main thread and hands its result or failure to [done] on the main thread. */
    internal fun <T> runInBackground(work: suspend () -> T, done: (T?, Exception?) -> Unit): Job =
        HttpClient.launchNetworking {
            val result = try {
                Pair(work(), null)
            } catch (e: Exception) {
                Logger.getInstance().log(e)
                Pair(null, e)
            }
            withContext(Dispatchers.Main) { done(result.first, result.second) }
        }

    /** Revokes the refresh token at the server and forgets the tokens; they are forgotten even if the server fails. */
    @Throws(IntuitAuthorizationException::class)
    fun _signOutInternal() {
        val refreshToken = secureDataInternal.refreshToken
        try {
            if (refreshToken != null && !isActivationRequiredInternal) {
                httpClientInternal.revokeToken(refreshToken)
            }
        } finally {
            deleteTokenData()
            secureDataInternal.deleteRealmIds()
            unlockApplicationInternal()
            // An AccountInfoView on screen shows the signed-out state.
            LocalBroadcastManager.getInstance(contextInternal).sendBroadcast(Intent(AccountInfoView.EVENT_USER_INFO_FETCH_COMPLETE))
        }
    }

    fun _signOutAsyncInternal(completionHandler: SignOutCompletionHandler) =
        runInBackground({ _signOutInternal() }) { _, error ->
            completionHandler.onSignOutCompleted(error)
        }

    /** Signs out through the headless fragment, which reports ACTION_SIGN_OUT_COMPLETED. */
    fun _signOutAsyncInternal(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .add(SignOutAsyncBackgroundTaskFragment(), SignOutAsyncBackgroundTaskFragment::class.java.name)
            .commitAllowingStateLoss()
    }

    override fun deleteTokenData() = secureDataInternal.deleteTokenData()

    override fun deleteAllData() = secureDataInternal.deleteAllData()

    override val clientId: String? get() = secureDataInternal.clientId

    override val scopes: Collection<String>? get() = mScopes

    override fun getAuthContextId(): String? = secureDataInternal.authContextId

    override fun setAuthContextId(authContextId: String?) = secureDataInternal.transactionBlocking { this.authContextId = authContextId }

    fun lockApplicationInternal() = secureDataInternal.transactionBlocking { fidoLockedDateTime = Date() }

    fun unlockApplicationInternal() = secureDataInternal.transactionBlocking { fidoLockedDateTime = null }

    /** The older app lock's unlock in progress, which its screens cancel when they go. */
    private var fidoAuthenticationAsyncTask: FidoAuthenticationAsyncTask? = null

    /**
     * Unlocks with the device's FIDO [authenticatorType] through the access server (the older app lock's
     * challenges), with the device's risk profile; [captchaToken] when retried after a captcha.
     */
    fun fidoAuthenticationAsync(activity: FragmentActivity?, authenticatorType: FidoAuthenticatorType,
                                completionHandler: AuthenticationCompletionHandler, captchaToken: String?) =
        runInBackground({ performRiskProfiling() }) { sessionId, error ->
            fidoAuthenticationAsyncTask = FidoAuthenticationAsyncTask(completionHandler, activity).also { task ->
                task.executeTask(FidoAuthenticationAsyncTask.TaskArgs().also {
                    it.authorizationClient = this as AuthorizationClient
                    it.authorizationServerBaseUrl = URL(httpClientInternal.baseUrl(configurationUtilInternal.getAuthorizationServerBaseUrl()))
                    it.accessServerBaseUrl = URL(httpClientInternal.baseUrl(configurationUtilInternal.getAccessServerBaseUrl()))
                    it.accessTokenExpirationOverride = testingConfiguration.accessTokenExpirationOverride
                    it.refreshTokenExpirationOverride = testingConfiguration.refreshTokenExpirationOverride
                    it.riskProfilingSessionId = sessionId
                    it.riskProfilingErrorContext = error?.message
                    it.captchaToken = captchaToken
                    it.authenticatorType = authenticatorType
                })
            }
        }

    fun cancelFidoAuthenticationAsyncTask() {
        fidoAuthenticationAsyncTask?.cancel(true)
        fidoAuthenticationAsyncTask = null
    }

    // The older app lock's FIDO tasks turn an authenticator's lock on once it is registered, and off once deregistered.
    fun enableFingerprintLocking() = secureDataInternal.transactionBlocking { isFidoBiometricEnabled = true }

    fun disableFingerprintLocking() = secureDataInternal.transactionBlocking {
        isFidoBiometricEnabled = false
        fidoBiometricRegistrationHandle = null
    }

    fun enableScreenLocking() = secureDataInternal.transactionBlocking { isFidoScreenLockEnabled = true }

    fun disableScreenLocking() = secureDataInternal.transactionBlocking {
        isFidoScreenLockEnabled = false
        fidoScreenLockRegistrationHandle = null
    }

    fun checkFidoEnabledInternal(): Boolean = isBiometricLockingEnabledInternal || isScreenLockingEnabledInternal

    /** Forgets every FIDO registration, here and in the device's FIDO client (called off the main thread). */
    @Throws(IntuitAuthorizationException::class)
    fun deleteFidoDataAndLocalRegistration() {
        secureDataInternal.transactionBlocking { deleteFidoData() }
        try {
            FidoController.getInstance().deleteLocalRegistrations()
        } catch (e: Exception) {
            throw IntuitAuthorizationException(e.message, e)
        }
    }

    fun setLastSignInDateTime(date: Date) = secureDataInternal.transactionBlocking { addSignInDateTime(date) }

    /**
     * Checks [confirmationId] (a code, or the password for [challengeType] PASSWORD) for the sign-in waiting on a
     * challenge at the access server, and on a pass keeps the user's tokens (restricted when the password must be
     * updated first, except in a step-up); [completionHandler] hears the outcome on the main thread. The sign-in is
     * named by its auth context id whether the user switched mechanisms ([forSwitchAuthMechs]) or not.
     */
    @Suppress("UNUSED_PARAMETER")
    fun verifySignInChallengeCodeAsync(confirmationId: String, challengeType: BaseMFATransaction.ChallengeType,
                                       completionHandler: VerifySignInChallengeCodeCompletionHandler,
                                       forSwitchAuthMechs: Boolean, stepUpFlow: Boolean) {
        val task = VerifySignInChallengeCodeAsyncTask()
        task.verifySignInChallengeCodeCompletionHandler = object : VerifySignInChallengeCodeCompletionHandler by completionHandler {
            override fun verifySignInChallengeCodePassed(result: VerifySignInChallengeCodeAsyncTask.Result?) {
                // The sign-in is over unless its password is still to be updated under the same context.
                if (result?.updatePasswordRequired != true) setAuthContextId(null)
                completionHandler.verifySignInChallengeCodePassed(result)
            }
        }
        task.executeTask(VerifySignInChallengeCodeAsyncTask.TaskArgs().apply {
            this.confirmationId = confirmationId
            this.challengeType = challengeType
            allowRestrictedMode = !stepUpFlow
            authServerBaseUrl = URL(httpClientInternal.baseUrl(configurationUtilInternal.getAuthorizationServerBaseUrl()))
            accessServerBaseUrl = URL(httpClientInternal.baseUrl(configurationUtilInternal.getAccessServerBaseUrl()))
            authorizationClient = this@AuthorizationClientInternal
            intuitSessionId = ""
        })
    }

    /**
     * Registers [authenticatorType] on the device's FIDO client and with the accounts server (the older app lock's
     * registration prompts), with the device's risk profile; [captchaToken] when retried after a captcha.
     */
    fun fidoRegistrationAsync(activity: FragmentActivity?, authenticatorType: FidoAuthenticatorType,
                              completionHandler: RegistrationCompletionHandler, captchaToken: String?) =
        runInBackground({ performRiskProfiling() }) { sessionId, error ->
            FidoRegistrationAsyncTask(completionHandler, activity).executeTask(FidoRegistrationAsyncTask.TaskArgs().also {
                it.authorizationClient = this as AuthorizationClient
                it.accountsServerBaseUrl = URL(httpClientInternal.baseUrl(configurationUtilInternal.getAccountsServerBaseUrl()))
                it.captchaToken = captchaToken
                it.riskProfilingSessionId = sessionId
                it.riskProfilingErrorContext = error?.message
                it.authenticatorType = authenticatorType
            })
        }

    /** Asks the access server whether [username] is taken: 200 means it is, 499 (user not found) that it is free. */
    fun checkUsernameAvailabilityInternal(username: String, completionHandler: CheckUsernameAvailabilityCompletionHandler) {
        checkUsernameAvailabilityJob = runInBackground({
            when (val status = httpClientInternal.checkUsername(username, clientAccessToken(), mNamespaceId, mOfferingId)) {
                200 -> false
                499 -> true
                else -> throw NetworkCommunicationException(status, "Unexpected response checking username availability")
            }
        }) { available, error ->
            if (available != null) completionHandler.onCheckUsernameAvailableSuccess(available)
            else completionHandler.onCheckUsernameAvailableFailed(error!!)
        }
    }

    private var checkUsernameAvailabilityJob: Job? = null

    /** The app's own (client-credentials) access token, requested anew once the kept one has expired. */
    private suspend fun clientAccessToken(): String =
        secureDataInternal.proxyAccessToken?.takeIf { secureDataInternal.proxyAccessTokenValidEndDateTime?.after(Date()) == true }
            ?: requestClientAccessToken()

    /** Stops a username check that is still running; its handler then hears nothing. */
    fun cancelCheckUsernameAvailabilityJobInternal() {
        checkUsernameAvailabilityJob?.cancel()
    }

    /** The URL of the sign-in with Google for the activated client; its state token is kept for the answer. */
    fun retrieveGoogleSignInUrlInternal(): String {
        val stateToken = UUID.randomUUID().toString()
        lastSignInStateToken = stateToken
        return configurationUtilInternal.getPartnerSignInUrl("google", mOfferingId.orEmpty(),
            secureDataInternal.clientId ?: throw IntuitAuthorizationException("Client is not activated"), mScopes, stateToken)
    }

    /** The URL of the workforce sign-in page for the activated client; its state token is kept for the answer. */
    fun retrieveIntuitWorkforceSignInUrl(): String {
        val stateToken = UUID.randomUUID().toString()
        lastSignInStateToken = stateToken
        return configurationUtilInternal.getIntuitWorkforceSignInUrl(mOfferingId.orEmpty(),
            secureDataInternal.clientId ?: throw IntuitAuthorizationException("Client is not activated"), mScopes, stateToken)
    }

    /** Settings the host app gives a screen of the SDK, by the screen's tag (e.g. WelcomeBackFragment's forced phone verification). */
    val fragmentParamsInternal: MutableMap<String, android.os.Bundle> = java.util.concurrent.ConcurrentHashMap()

    fun getFragmentParamsInternal(tag: String): android.os.Bundle? = fragmentParamsInternal[tag]

    /** The field checks of the sign-up and sign-in forms: e-mail, phone, user ID and security answer. */
    internal fun signUpInputValidatorsInternal() = SignUpSignInInputServices(
        "[^\\s@]+@[^\\s@]+\\.[^\\s@]+", "\\+?[0-9]{1,14}", "[A-Za-z0-9@._+-]+", "\\S.*")

    /** Asks the accounts server whether [username]'s account was moved from an acquired product's identities. */
    fun checkAccountMigratedAsyncInternal(username: String, authorizationClient: AuthorizationClient, completionHandler: CheckAccountMigratedCompletionHandler) =
        runInBackground({
            httpClientInternal.accountsService.checkAccountMigrated("Bearer ${clientAccessToken()}", username).await().migrated
        }) { migrated, error -> completionHandler.checkAccountMigratedCompleted(migrated == true, error) }

    /** The identifiers of the signed-in user's other accounts, which may be merged into this one. */
    fun retrieveMergeCandidatesAsyncInternal(completionHandler: RetrieveMergeCandidatesCompletionHandler) =
        runInBackground({
            checkAuthorizationInternal()
            httpClientInternal.accountsService.retrieveMergeCandidates().await().identifiers.map { it.identifier }
        }) { candidates, error -> completionHandler.retrieveMergeCandidatesCompleted(candidates, error) }

    /** Query parameters of an intu…:// callback, or null if it has none. */
    fun parseUriForSessionRestore(uri: Uri): HashMap<String, String>? = try {
        uri.queryParameterNames.takeIf { it.isNotEmpty() }
            ?.associateWithTo(HashMap()) { uri.getQueryParameter(it) ?: "" }
    } catch (e: Exception) {
        Logger.getInstance().log(e)
        null
    }

    /** Stores the session id the browser handed back and hydrates the web session with it. */
    fun rehydrateSessionFromIntuUriScheme(queryParams: HashMap<String, String>, activity: FragmentActivity, authorizationClient: AuthorizationClient) {
        val sessionId = queryParams["sessionId"] ?: return Logger.getInstance().logError("No sessionId in intu URI")
        secureDataInternal.transactionBlocking {
            this.sessionId = sessionId
            sessionIdSavedDateTime = Date()
        }
        // The account manager's web session, its hydration call carrying the session id handed back.
        httpClientInternal.hydrateWebSessionAsync(URL(configurationUtilInternal.getAccountInfoUrl()), secureDataInternal.realmId,
            object : HydrateWebSessionCompletionHandler {
                override fun hydrationCompleted() = Logger.getInstance().logInfo("Web session hydrated from intu URI")

                override fun hydrationFailed(exception: Exception) = Logger.getInstance().log(exception)
            })
    }

    fun retrieveWebSessionHydrationUrlAsyncInternal(targetUrl: URL, realmId: String?, activity: FragmentActivity,
                                                    completionHandler: RetrieveWebSessionHydrationUrlCompletionHandler) =
        retrieveWebSessionHydrationUrlAsyncInternal(targetUrl, realmId, completionHandler)

    fun retrieveWebSessionHydrationUrlAsyncInternal(targetUrl: URL, realmId: String?, completionHandler: RetrieveWebSessionHydrationUrlCompletionHandler) =
        runInBackground({
            httpClientInternal.accessService.getHydrationUrl(AccessService.GetHydrationUrlRequest(targetUrl, realmId ?: "")).await().url
        }) { url, error -> completionHandler.retrieveWebSessionHydrationUrlCompleted(url, error) }

    fun measureExecutionTime(timedMeasurement: TimedMeasurement, eventName: MetricsEventName) {
        val seconds = timedMeasurement.stop()
        if (!timedMeasurement.didEnterBackgroundWhileExecuting()) {
            MetricsEventBroadcaster.broadcastEvent(eventName.value, MetricsAttributeName.DURATION, seconds.toString(), mOfferingId)
        }
    }

    /** Profiles the device for risk (ThreatMetrix) and answers the session id the servers will check. */
    fun performRiskProfilingAsyncInternal(completionHandler: PerformRiskProfilingCompletionHandler) =
        runInBackground({ performRiskProfiling() }) { sessionId, error ->
            val adapterId = configurationUtilInternal.getRiskProfilingAdapterId()
            completionHandler.performRiskProfilingCompleted(RiskProfilingData(sessionId, adapterId, error?.message), error)
        }

    /** Moves the signed-in session of [source] into [destination]; [source] is left signed out. */
    fun transferSessionFromInternal(source: AuthorizationClient, destination: AuthorizationClient, completionHandler: SessionTransferCompletionHandler) =
        runInBackground({
            val tokens = source.secureDataInternal.transactionBlocking { HashMap(items) }
            destination.secureDataInternal.transactionBlocking {
                items.putAll(tokens)
                modified = true
            }
            source.secureDataInternal.deleteTokenData()
        }) { _, error -> completionHandler.sessionTransferCompleted(error) }
}
