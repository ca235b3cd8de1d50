/*
 * Wraps the ThreatMetrix TrustDefender SDK as a RiskProfiler that profiles the device and turns
 * the outcome into HTTP request headers. Construction configures and initializes the SDK's shared
 * singleton. profile() suspends until the SDK reports back and yields a ProfileResult.
 * getHttpHeaders() then encodes that session id and any error for the server. SDK or setup
 * failures are logged and carried in the result, not thrown.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context

import com.intuit.iip.common.util.TimedMeasurement
import com.intuit.spc.authorization.handshake.internal.http.RiskProfiler
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilerCallingContext
import com.threatmetrix.TrustDefender.TMXConfig
import com.threatmetrix.TrustDefender.TMXProfiling
import com.threatmetrix.TrustDefender.TMXProfilingConnections.TMXProfilingConnections
import com.threatmetrix.TrustDefender.TMXStatusCode

import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class TrustDefenderRiskProfiler(
    private val adapterId: String,
    threatMetrixOrganizationId: String,
    context: Context,
    cacheProvider: RiskProfiler.CacheProvider,
    private val testingForceFailure: Boolean = false,
    onFailure: (String)->Unit,
    onTimedMeasurement: (RiskProfilerCallingContext, TimedMeasurement)->Unit
) : RiskProfiler(cacheProvider, onFailure, onTimedMeasurement, testingForceFailure) {
    /**
     * Any Throwable during setup is caught and logged, so constructing this profiler does not
     * throw even if the SDK cannot initialize.
     */
    init {
        try {
            Logger.getInstance().logInfo("Initializing TrustDefender")
            val profilingConnections = TMXProfilingConnections()
                .setConnectionTimeout(25, TimeUnit.SECONDS)
            val threatMetrixConfig = TMXConfig()
                .setFPServer("pf.example")
                .setContext(context)
                .setOrgId(threatMetrixOrganizationId)
                .setProfilingConnections(profilingConnections)
            TMXProfiling.getInstance().init(threatMetrixConfig)
        } catch (exception: Throwable) {
            Logger.getInstance().log(exception)
        }
    }

    /**
     * A new random session id is made on every call and handed to the SDK; the catch path reports
     * it because no SDK result exists there. The coroutine resumes either from the SDK callback or
     * from the catch block.
     */
    override suspend fun profile(): ProfileResult = suspendCoroutine { continuation ->
        val lastClientSessionId = UUID.randomUUID().toString()
        try {
            if (testingForceFailure) {
                throw Exception("Forced failure in client for testing")
            }
            TMXProfiling.getInstance().profile(lastClientSessionId) { result ->
                Logger.getInstance().logInfo("TrustDefender profiling completed with status: ${result.status.name}")
                // The SDK's own sessionID is returned; any status other than TMX_OK becomes an
                // Exception whose message is the status name.
                continuation.resume(ProfileResult(result.sessionID, if (result.status == TMXStatusCode.TMX_OK) null else Exception(result.status.name)))
            }
        } catch (exception: Exception) {
            Logger.getInstance().log(exception)
            continuation.resume(ProfileResult(lastClientSessionId, exception))
        }
    }

    override fun getHttpHeaders(profileResult: ProfileResult): Map<String,String> {
        val result = LinkedHashMap<String, String>()
        // The value is adapterId and session id joined by '&', for example "a1&<session id>".
        result["intuit_risk_profiling_data"] = "${adapterId}&${profileResult.sessionId}"
        if (profileResult.error != null) {
            // On error, "&SERVICE_UNAVAILABLE" is appended to that header value. The error message
            // goes into a second header, or "Unknown" when the exception has no message.
            result["intuit_risk_profiling_data"] += "&SERVICE_UNAVAILABLE"
            result["intuit_errorcontext"] = profileResult.error.message ?: "Unknown"
        }
        return result
    }
}
