package com.intuit.spc.authorization.handshake.internal.flightrecorder

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.intuit.spc.authorization.dto.IdentityEnvironment
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.handshake.internal.http.HttpClient
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseClient
import com.intuit.spc.authorization.handshake.internal.quickbase.QuickBaseFile
import java.io.PrintWriter
import java.util.ArrayDeque
import java.util.Date

/**
 * Keeps the latest log and metric lines in memory, and sends them with a problem report to the
 * problem reports table (QuickBase).
 */
object FlightRecorder {
    private const val MAX_LINES = 500
    private const val QUICK_BASE_APP_TOKEN = "YOUR_QUICK_BASE_APP_TOKEN"
    private const val QUICK_BASE_USER_TOKEN = "YOUR_QUICK_BASE_USER_TOKEN"
    private val logHistory = ArrayDeque<String>()
    private val metricHistory = ArrayDeque<String>()
    private val fidoLogHistory = ArrayDeque<String>()
    private var context: Context? = null

    /** The part of the SDK a log line or report is about. */
    enum class Topic { FIDO }

    fun init(context: Context) {
        this.context = context
    }

    @JvmStatic
    fun recordLogMessage(message: String) = record(logHistory, message)

    /** A log line of [level]; a line about a [topic] is also kept in that topic's own history. */
    @JvmStatic
    fun recordLogMessage(level: String, message: String, topic: Topic? = null) {
        record(logHistory, "$level $message")
        if (topic == Topic.FIDO) record(fidoLogHistory, "$level $message")
    }

    @JvmStatic
    fun recordMetricMessage(name: String, attributes: String) = record(metricHistory, "$name $attributes")

    /** Writes the kept log lines, oldest first, one a line. */
    fun writeLogHistoryWith(writer: PrintWriter) = write(logHistory, writer)

    /** Writes the kept metric lines, oldest first, one a line. */
    fun writeMetricHistoryWith(writer: PrintWriter) = write(metricHistory, writer)

    private fun record(history: ArrayDeque<String>, line: String) = synchronized(history) {
        if (history.size == MAX_LINES) history.removeFirst()
        history.addLast("${Date()} $line")
    }

    private fun write(history: ArrayDeque<String>, writer: PrintWriter) {
        synchronized(history) { history.forEach(writer::println) }
        writer.flush()
    }

    private fun history(history: ArrayDeque<String>): ByteArray =
        synchronized(history) { history.joinToString("\n") }.toByteArray()

    /**
     * Sends [feedback] with the device, app and environment, and the log (the [topic]'s own log
     * too), as a row of the problem reports table; a failure is only logged.
     */
    fun sendProblemReportAsync(context: Context, feedback: String, emailAddress: String?, clientId: String?,
                               identityEnvironment: IdentityEnvironment, topic: Topic? = null) {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val record = ProblemReportRecord().apply {
            message = feedback
            username = emailAddress
            userIdPseudonym = clientId
            systemVersion = Build.VERSION.RELEASE
            hardwareModelIdentifier = Build.MODEL
            authClientLog = QuickBaseFile("auth_client_log.txt", history(logHistory))
            if (topic == Topic.FIDO) latestFidoLog = QuickBaseFile("fido_log.txt", history(fidoLogHistory))
            appMarketingVersion = packageInfo.versionName
            appBuildVersion = PackageInfoCompat.getLongVersionCode(packageInfo)
            appName = context.applicationInfo.loadLabel(context.packageManager).toString()
            this.identityEnvironment = identityEnvironment.name
            platform = "Android"
        }
        HttpClient.launchNetworking {
            try {
                QuickBaseClient(QUICK_BASE_APP_TOKEN, QUICK_BASE_USER_TOKEN).addRecord(ConfigurationUtil.QUICK_BASE_REPORTS_TABLE_ID, record)
            } catch (e: Exception) {
                Logger.getInstance().log(e)
            }
        }
    }
}
