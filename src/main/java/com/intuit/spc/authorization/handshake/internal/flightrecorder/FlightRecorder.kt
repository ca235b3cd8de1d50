package com.intuit.spc.authorization.handshake.internal.flightrecorder

import android.content.Context
import java.util.ArrayDeque
import java.util.Date

/**
 * Keeps the latest log and metric lines in memory, for problem reports.
 */
object FlightRecorder {
    private const val MAX_LINES = 500
    private val logHistory = ArrayDeque<String>()
    private val metricHistory = ArrayDeque<String>()
    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun recordLogMessage(message: String) = record(logHistory, message)

    /** The area a log line is about. */
    enum class Topic { FIDO }

    @JvmStatic
    fun recordLogMessage(level: String, message: String, topic: Topic) = record(logHistory, "$level [$topic] $message")

    @JvmStatic
    fun recordMetricMessage(name: String, attributes: String) = record(metricHistory, "$name $attributes")

    private fun record(history: ArrayDeque<String>, line: String) = synchronized(history) {
        if (history.size == MAX_LINES) history.removeFirst()
        history.addLast("${Date()} $line")
    }
}
