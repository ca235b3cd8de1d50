/*
 * Builds an error section from event attributes, an exception, or both. For description, file and
 * line, an attribute value wins, and the exception's message or top stack frame is used only when
 * that attribute is absent. The init block renders the full stack trace as text, and custom
 * repeats the whole attribute map.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.analytics.MetricsAttributeName

import java.io.PrintWriter
import java.io.StringWriter

internal class ErrorData(
    eventAttributes: Map<String, String>? = null,
    exception: Exception? = null
) {
    @SerializedName("domain")
    private val domain =
        eventAttributes?.get(MetricsAttributeName.ERROR_DOMAIN.segmentValue)
    @SerializedName("code")
    private val code =
        eventAttributes?.get(MetricsAttributeName.ERROR_CODE.segmentValue)
    @SerializedName("description")
    private val description =
        eventAttributes?.get(MetricsAttributeName.ERROR_DESCRIPTION.segmentValue)
            ?: exception?.message
    @SerializedName("file")
    private val file = eventAttributes?.get(MetricsAttributeName.ERROR_FILE.segmentValue)
        ?: exception?.stackTrace?.get(0)?.fileName
    /**
     * A line attribute that is present must parse as an Int, or toInt throws. For example, "42"
     * gives 42 even if the exception's top frame reports a different line.
     */
    @SerializedName("line")
    private val line =
        eventAttributes?.get(MetricsAttributeName.ERROR_LINE.segmentValue)?.toInt()
            ?: exception?.stackTrace?.get(0)?.lineNumber
    @SerializedName("custom")
    private val custom: Map<String, String>? = eventAttributes
    @SerializedName("stackTrace")
    private var stackTrace: String? = null

    init {
        if(exception != null) {
            val stringWriter = StringWriter()
            exception.printStackTrace(PrintWriter(stringWriter))
            stackTrace = stringWriter.toString()
        }
    }
}
