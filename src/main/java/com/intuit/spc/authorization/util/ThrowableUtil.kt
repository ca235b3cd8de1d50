/*
 * Prints a throwable's full stack trace into a string, then keeps at most maxTraceSize characters,
 * 1024 by default.
 */
package com.intuit.spc.authorization.util

import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.min

private const val MAX_TRACE_SIZE = 1024

@JvmOverloads
internal fun getStackTraceString(throwable: Throwable, maxTraceSize: Int = MAX_TRACE_SIZE): String =
        StringWriter().also {
            throwable.printStackTrace(PrintWriter(it))
        }.toString().let {
            it.substring(0, min(it.length, maxTraceSize))
        }
