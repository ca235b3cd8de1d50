package com.intuit.core.util

/**
 * Text checks used by CommonUtils.
 */
object DataUtils {

    @JvmStatic
    fun isTextNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()
}
