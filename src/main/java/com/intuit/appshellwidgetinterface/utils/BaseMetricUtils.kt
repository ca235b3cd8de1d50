/*
 * Times named events and publishes the elapsed time as a PerformanceEvent. startPerformanceTimer
 * records a start time in a shared concurrent map. endPerformanceTimer reads that time, builds a
 * PerformanceMetric from the start to now, and forwards it to the sandbox's performance and/or
 * logging delegate according to the chosen providers. It then drops the map entry. An end call
 * without a matching start sends nothing. createEvent and getPerformanceEventName let callers tag
 * event keys with a '##' suffix, so repeated events get separate timers but report under one name.
 */
package com.intuit.appshellwidgetinterface.utils

import com.intuit.appshellwidgetinterface.performance.PerformanceEvent
import com.intuit.appshellwidgetinterface.performance.PerformanceMetric
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import timber.log.Timber
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

object BaseMetricUtils {
    /**
     * Start times in epoch millis, keyed by the full event name; a second start for the same name
     * overwrites the first.
     */
    val startTimerHashMap = ConcurrentHashMap<String, Long>()
    private const val TAG = "MetricUtils"

    // performance logging
    const val EVENT_TYPE = "eventType"
    const val METRICS = "METRICS"
    const val DURATION = "duration"
    const val START_TIME = "startTime"
    const val END_TIME = "endTime"
    const val PERFORMANCE_CONTEXT = "performanceContext"

    // timer
    fun startPerformanceTimer(eventName: String) {
        startTimerHashMap[eventName] = System.currentTimeMillis()
    }

    @JvmOverloads
    fun endPerformanceTimerWithPublishAndLog(eventName: String, info: MutableMap<String?, String?>? = LinkedHashMap(), sandbox: ISandbox? = null) {
        endPerformanceTimer(eventName, info, sandbox, listOf(Provider.PERFORMANCE, Provider.LOGGING))
    }

    @JvmOverloads
    fun endPerformanceTimer(eventName: String, info: MutableMap<String?, String?>? = LinkedHashMap(), sandbox: ISandbox? = null, providers: List<Provider> = listOf(Provider.LOGGING)) {
        // Exceptions inside are logged rather than rethrown to the caller.
        try {
            var metric: PerformanceEvent<*>? = null
            // -1 marks a missing start; then no metric is built and the map is left unchanged.
            val startTime: Long = startTimerHashMap[eventName] ?: -1
            if (startTime != -1L) {
                var performanceEventName: String? = eventName
                if (eventName.contains("##")) {
                    // Strips the tag, so 'load##3' reports as 'load'.
                    performanceEventName = getPerformanceEventName(eventName)
                }

                var mMetric = PerformanceMetric(performanceEventName, Date(startTime), Date(System.currentTimeMillis()))
                Timber.tag(TAG).d("internalShellPerformance eventName: $performanceEventName duration: ${mMetric.duration}")

                metric = PerformanceEvent(mMetric, info)
            }

            if (metric != null) {
                if (providers.contains(Provider.PERFORMANCE)) {
                    sendMetricsWithPerformanceDelegate(metric, sandbox)
                }
                if (providers.contains(Provider.LOGGING)) {
                    sendMetricsWithLoggingDelegate(metric, sandbox)
                }
                // Removed by the full tagged key, and only after a metric was built, so 'load##3'
                // and 'load##4' time independently.
                startTimerHashMap.remove(eventName)
            }

        } catch (e: Exception) {
            Timber.tag(TAG).e("internalShellPerformance exception e: %s", e.fillInStackTrace())
        }
    }

    fun createEvent(eventName: String, tag: Any?): String {
        return "$eventName##$tag"
    }

    fun getPerformanceEventName(eventName: String?): String? {
        val names = eventName?.split("##")?.toTypedArray()
        // Only an exact two-part split strips the tag; 'a##b##c' splits into three parts and is
        // returned whole, and null stays null.
        return if (names?.size == 2) names[0] else eventName
    }


    // publish behaviour to performance
    private fun sendMetricsWithPerformanceDelegate(performanceEvent: PerformanceEvent<*>, sandbox: ISandbox?) {
        // A null sandbox or delegate skips publishing.
        if (sandbox?.performanceDelegate != null) {
            sandbox.performanceDelegate?.sendMetrics(performanceEvent)
        }
    }

    // publish behaviour to logging
    private fun sendMetricsWithLoggingDelegate(performanceEvent: PerformanceEvent<*>, sandbox: ISandbox?) {
        if (sandbox?.loggingDelegate != null) {
            val metric = performanceEvent.metric as PerformanceMetric
            val info: MutableMap<String, Any?> = LinkedHashMap()
            info[EVENT_TYPE] = METRICS
            info[DURATION] = metric.duration
            info[START_TIME] = metric.startTime.time
            info[END_TIME] = metric.endTime.time
            info[PERFORMANCE_CONTEXT] = performanceEvent.additionalInfo

            // An 'errorMessage' key in the caller's info raises the log level from info to error.
            if (performanceEvent.additionalInfo.containsKey("errorMessage")) {
                sandbox.loggingDelegate?.log(LogLevelType.error, metric.mName, info)
            } else {
                sandbox.loggingDelegate?.log(LogLevelType.info, metric.mName, info)
            }
        }
    }

    enum class Provider {
        LOGGING,
        PERFORMANCE
    }
}
