package com.intuit.spc.authorization.ui.signin

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dump logHistory to a file in the caches dir and get URI
 *
 * @param context to get cache dir
 *
 * @return Uri with a path to the file
 *
 * @throws IOException if the file can't be created or written.
 */
@Throws(IOException::class)
fun getUriForTemporaryFileWithLogHistory(context: Context, loggingAuthority: String): Uri? {
    // createTempFile inserts a random part between prefix and suffix, so two dumps in the same
    // minute still get distinct names. "hh" is a 12-hour clock without AM/PM.
    val file = File.createTempFile(
        "log_6.5.2_" + SimpleDateFormat("MM-dd-yyyy_hh-mm", Locale.US).format(Date()) + "_",
        ".txt",
        context.cacheDir)
    // This deletes the file only when the VM exits normally.
    file.deleteOnExit()

    val writer = PrintWriter(FileWriter(file))
    FlightRecorder.writeLogHistoryWith(writer)
    writer.close()
    if (writer.checkError()) {
        throw IOException("Could not write log history to " + file.name)
    }

    // Uses the FileProvider registered under loggingAuthority
    return FileProvider.getUriForFile(context, loggingAuthority, file)
}

/**
 * In-memory copy, used as the share text when the file can't be written.
 */
fun getLogHistoryAsString(): String {
    val writer = StringWriter()
    FlightRecorder.writeLogHistoryWith(PrintWriter(writer))
    return writer.toString()
}

@Throws(IOException::class)
fun getUriForTemporaryFileWithMetricHistory(activity: Context, loggingAuthority: String): Uri? {
    val file = File.createTempFile(
        "log_6.5.2_" + SimpleDateFormat("MM-dd-yyyy_hh-mm", Locale.US).format(Date()) + "_",
        ".txt",
        activity.cacheDir)
    file.deleteOnExit()

    val writer = PrintWriter(FileWriter(file))
    FlightRecorder.writeMetricHistoryWith(writer)
    writer.close()
    if (writer.checkError()) {
        throw IOException("Could not write metric history to " + file.name)
    }

    // The authority must match a declared FileProvider whose paths cover the cache dir. Otherwise
    // getUriForFile throws IllegalArgumentException.
    return FileProvider.getUriForFile(activity, loggingAuthority, file)
}

fun getMetricHistoryAsString(): String {
    val writer = StringWriter()
    FlightRecorder.writeMetricHistoryWith(PrintWriter(writer))
    return writer.toString()
}
