/*
 * Gets a ThreatMetrix TrustDefender profiling session ID and builds the request headers that carry
 * it. performRiskProfiling reuses a session ID cached in secureData if it was saved within the
 * last hour. Otherwise it configures the shared config, initializes the singleton and starts a
 * profile request with a fresh UUID. On success it caches the returned ID. getRiskProfilingHeaders
 * then joins the adapter ID and that session ID into one header value.
 */
package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.handshake.internal.Logger
import com.threatmetrix.TrustDefender.Config
import com.threatmetrix.TrustDefender.EndNotifier
import com.threatmetrix.TrustDefender.THMStatusCode
import com.threatmetrix.TrustDefender.TrustDefender
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.abs
import kotlinx.coroutines.suspendCancellableCoroutine

// Make call valid for 1 hour
private const val SESSION_TIME_LIMIT = (60 /*min*/ * 60 /*sec*/ * 1000 /*ms*/).toLong()

/**
 * This config is shared at file level, and setContext and setOrgId change it on every call before
 * init.
 */
private val trustDefenderConfig = Config()
        .setTimeout(25, TimeUnit.SECONDS)
        .setFPServer("pf.intuit.com")

private const val INTUIT_RISK_PROFILING_DATA_HEADER = "intuit_risk_profiling_data"
private const val INTUIT_ERRORCONTEXT_HEADER = "intuit_errorcontext"

/**
 * Appended to the profiling data header only when an error context is given.
 */
private const val NO_ERROR_STRING = ""
private const val ERROR_STRING = "&SERVICE_UNAVAILABLE"

/**
 * Suspends until a session ID is available. Errors while reading the cache are only logged, and
 * the code goes on to a new profiling request.
 */
internal suspend fun AuthorizationClientInternal.performRiskProfiling() =

        suspendCancellableCoroutine<String> { continuation ->

            // First, let's check if there's an existing Session ID saved from a recent successful call
            var savedSessionId: String? = null

            try {
                secureData.sessionId
                        ?.takeIf {
                            val savedDateTime = secureData.sessionIdSavedDateTime
                            // abs() also counts a saved time in the future as recent. For example,
                            // an ID saved 30 minutes ago gives 1,800,000 ms, which is under the
                            // 3,600,000 ms limit.
                            savedDateTime != null && abs(Date().time - savedDateTime.time) < SESSION_TIME_LIMIT
                        }
                        ?.also { sessionId ->
                            savedSessionId = sessionId
                        }
            } catch (e: Exception) {
                Logger.getInstance().logWarn("Exception while accessing SecureData for Session ID: $e")
            }

            // If session ID exists, then simply return it (resume the continuation)
            if (savedSessionId !== null) {
                // The return ends the lambda, so no profiling starts after the continuation
                // resumes.
                continuation.resume(savedSessionId!!)
                return@suspendCancellableCoroutine
            }

            // Session ID does not exist, so we should make a call to risk profiling to get a new one

            try {
                // Generate (assumed unique) session ID
                val sessionId = UUID.randomUUID().toString()

                trustDefenderConfig.setContext(context)
                trustDefenderConfig.setOrgId(configurationUtil.getThreatMetrixOrganizationId())

                // Initialize TrustDefender singleton
                val trustDefender = TrustDefender.getInstance().also {
                    it.init(trustDefenderConfig)
                }

                // Checked after init, so TrustDefender is already initialized when a test forces
                // the failure.
                if (testingConfiguration.forceRiskProfilingFailure) {
                    continuation.resumeWithException(Exception("Forced risk profiling error!"))
                    return@suspendCancellableCoroutine
                }

                // Start "profiling" (gathering data)
                trustDefender.doProfileRequest(sessionId, EndNotifier { result ->
                    if (result.status == THMStatusCode.THM_OK) {
                        try {
                            // Writes the ID and its timestamp in one transactionBlocking block, so
                            // the next call within the hour can reuse them.
                            secureData.transactionBlocking {
                                this.sessionId = result.sessionID
                                sessionIdSavedDateTime = Date()
                            }
                        } catch (e: Exception) {
                            Logger.getInstance().logError("Error storing sessionId: ${e.message ?: e.toString()}")
                        }
                    }
                    // Resume coroutine / return sessionID (even if there is an error)
                    continuation.resume(result.sessionID)
                })
            } catch (e: Exception) {
                // Any exception from configuring or starting the request reaches the caller
                // wrapped in this exception.
                continuation.resumeWithException(Exception("ThreatMetrix TrustDefender error", e))
            }
        }

/**
 * For example, adapter A1, session S and error context E give A1&S&SERVICE_UNAVAILABLE and add an
 * intuit_errorcontext header of E. With no error context, the result is only A1&S. A null
 * sessionId appears as the text null.
 */
internal fun getRiskProfilingHeaders(riskProfilingAdapterId: String, sessionId: String?, errorContext: String? = null): Map<String, String> = mutableMapOf<String, String>().apply {
    put(INTUIT_RISK_PROFILING_DATA_HEADER, "${riskProfilingAdapterId}&$sessionId" + if (errorContext != null) ERROR_STRING else NO_ERROR_STRING)
    if (errorContext != null) {
        put(INTUIT_ERRORCONTEXT_HEADER, errorContext)
    }
}
