package com.intuit.spc.authorization.handshake.internal.flightrecorder

import android.content.Context
import java.io.PrintWriter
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

    @JvmStatic
    fun recordMetricMessage(name: String, attributes: String) = record(metricHistory, "$name $attributes")

    /** Writes the kept log lines, oldest first, one a line. */
    fun writeLogHistoryWith(writer: PrintWriter) = write(logHistory, writer)

    /** Writes the kept metric lines, oldest first, one a line. */
    fun writeMetricHistoryWith(writer: PrintWriter) = write(metricHistory, writer)

    private fun write(history: ArrayDeque<String>, writer: PrintWriter) {
        synchronized(history) { history.forEach(writer::println) }
        writer.flush()
    }

    private fun record(history: ArrayDeque<String>, line: String) = synchronized(history) {
        if (history.size == MAX_LINES) history.removeFirst()
        history.addLast("${Date()} $line")
    }
}
