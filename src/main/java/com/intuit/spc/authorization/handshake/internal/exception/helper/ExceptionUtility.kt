package com.intuit.spc.authorization.handshake.internal.exception.helper

import android.content.Context
import com.intuit.spc.authorization.R

/**
 * Texts shown to the user for server errors.
 */
object ExceptionUtility {
    /** The server's own message, or a general one when it gave none. */
    @JvmStatic
    fun generateServerErrorMessage(errorCodeString: String?, messageString: String?, androidContext: Context): String =
        messageString?.takeIf { it.isNotBlank() }
            ?: androidContext.getString(R.string.unexpected_error_try_again_later) + (errorCodeString?.let { " ($it)" } ?: "")

    /** The lock-out message with the minutes [lockoutDuration] (seconds) still to wait. */
    @JvmStatic
    fun generateAccountLockoutErrorDescription(androidContext: Context, lockoutDuration: Int): String =
        generateAccountLockoutErrorDescription(androidContext, lockoutDuration.toLong())

    @JvmStatic
    fun generateAccountLockoutErrorDescription(androidContext: Context, lockoutDuration: Long): String {
        val minutes = ((lockoutDuration + 59) / 60).toInt()
        return androidContext.resources.getQuantityString(R.plurals.account_locked_out_minutes, minutes, minutes)
    }
}
