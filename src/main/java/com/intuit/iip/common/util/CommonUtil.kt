package com.intuit.iip.common.util

/**
 * Helpers shared by the SDK's screens and metrics.
 */
object CommonUtil {
    /** Whether a field had a value, the only thing metrics record of what the user typed. */
    @JvmStatic
    fun getAnalyticsElementValue(text: CharSequence?): Boolean = text != null && text.isNotEmpty()
}
