package com.intuit.spc.authorization.handshake.internal

import android.util.Log
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder

/**
 * The SDK's log: every line goes to the flight recorder, and to logcat (or the host's [ILogger])
 * when logging is enabled; errors always go to logcat.
 */
class Logger private constructor() {
    interface ILogger {
        fun log(priority: Int, message: String)
    }

    private var logger: ILogger? = null

    var isLoggingEnabled = false

    fun setLogger(logger: ILogger?) {
        this.logger = logger
    }

    fun log(throwable: Throwable) = write(Log.ERROR, Log.getStackTraceString(throwable))

    fun logVerbose(message: String?) = write(Log.VERBOSE, message)

    fun logDebug(message: String?) = write(Log.DEBUG, message)

    fun logInfo(message: String?) = write(Log.INFO, message)

    fun logWarn(message: String?) = write(Log.WARN, message)

    fun logError(message: String?) = write(Log.ERROR, message)

    // Sensitive values reach only a host logger the app has set, never logcat or the recorder.
    fun logSensitive(message: String?) {
        if (isLoggingEnabled) logger?.log(Log.VERBOSE, message.toString())
    }

    /** Logs the calling method with its name/value pairs. */
    fun logMethod(vararg nameValuePairs: Any?) {
        val caller = Thread.currentThread().stackTrace.getOrNull(3)
        val args = nameValuePairs.toList().chunked(2).joinToString { it.joinToString("=") }
        write(Log.DEBUG, "${caller?.className?.substringAfterLast('.')}.${caller?.methodName}($args)")
    }

    private fun write(priority: Int, message: String?) {
        val text = message.toString()
        FlightRecorder.recordLogMessage(text)
        if (isLoggingEnabled) {
            logger?.log(priority, text) ?: Log.println(priority, TAG, text)
        } else if (priority >= Log.ERROR) {
            Log.println(priority, TAG, text)
        }
    }

    companion object {
        private const val TAG = "AuthorizationClient"

        @JvmField
        val instance = Logger()

        @JvmStatic
        fun getInstance() = instance
    }
}
