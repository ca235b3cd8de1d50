/*
 * Renders a throwable's stack trace into a string and cuts it to at most maxTraceSize characters,
 * which defaults to 1024.
 */
package com.intuit.iip.common.util

import java.io.PrintWriter
import java.io.StringWriter

private const val MAX_TRACE_SIZE = 1024

@JvmOverloads
fun getStackTraceString(throwable: Throwable, maxTraceSize: Int = MAX_TRACE_SIZE): String {
    val sw = StringWriter()
    val pw = PrintWriter(sw)
    throwable.printStackTrace(pw)
    // minOf keeps the substring end in range, so a 300-character trace is returned whole and a
    // 5000-character trace is cut to its first 1024 characters.
    return sw.toString().substring(0, minOf(sw.toString().length, maxTraceSize))
}
