package com.intuit.spc.authorization.handshake.internal.http

import com.intuit.iip.common.util.TimedMeasurement
import java.util.Date
import kotlin.math.abs

/**
 * Profiles the device for the servers' risk checks and gives the headers that carry the result.
 * A session profiled successfully within the last hour is reused; a failed one is never kept.
 */
abstract class RiskProfiler(
    private val cacheProvider: CacheProvider,
    private val onFailure: (String) -> Unit,
    private val onTimedMeasurement: (RiskProfilerCallingContext, TimedMeasurement) -> Unit,
    private val forceFailure: Boolean
) {
    class ProfileResult(val sessionId: String?, val error: Exception?)

    /** Where the last successful session id is kept, with the time it was saved. */
    interface CacheProvider {
        val sessionId: String?
        val sessionIdSavedDateTime: Date?
        fun saveSessionId(sessionId: String?)
    }

    abstract suspend fun profile(): ProfileResult

    abstract fun getHttpHeaders(profileResult: ProfileResult): Map<String, String>

    /** The headers for one call; a call made for [callingContext] has its profiling time measured. */
    suspend fun getHttpHeaders(callingContext: RiskProfilerCallingContext?): Map<String, String> {
        val savedDateTime = cacheProvider.sessionIdSavedDateTime
        val cachedSessionId = cacheProvider.sessionId
            ?.takeIf { !forceFailure && savedDateTime != null && abs(Date().time - savedDateTime.time) < SESSION_TIME_LIMIT }
        val result = if (cachedSessionId != null) ProfileResult(cachedSessionId, null) else {
            val timedMeasurement = TimedMeasurement()
            profile().also {
                callingContext?.let { context -> onTimedMeasurement(context, timedMeasurement) }
                if (it.error == null) cacheProvider.saveSessionId(it.sessionId) else onFailure(it.error.message ?: "Unknown")
            }
        }
        return getHttpHeaders(result)
    }

    private companion object {
        const val SESSION_TIME_LIMIT = 60 * 60 * 1000L
    }
}
