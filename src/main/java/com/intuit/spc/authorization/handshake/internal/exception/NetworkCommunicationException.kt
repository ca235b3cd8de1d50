package com.intuit.spc.authorization.handshake.internal.exception

import android.content.Context
import com.intuit.spc.authorization.R

/**
 * A server answered with an HTTP error status; the message is the server's description.
 */
open class NetworkCommunicationException @JvmOverloads constructor(
    statusCode: Int,
    message: String?,
    cause: Throwable? = null
) : IntuitAuthorizationException(message, cause) {
    val httpStatusCode: Int = statusCode

    companion object {
        /** An error status with the server's [message] (the old transactions' form). */
        @JvmStatic
        fun createHttpException(statusCode: Int, message: String?, cause: Throwable?, context: Context?) =
            NetworkCommunicationException(statusCode, message, cause)

        @JvmStatic
        fun createHttpException(statusCode: Int, message: String?, context: Context?) =
            NetworkCommunicationException(statusCode, message)

        /** A body that could not be read as the call's answer. */
        @JvmStatic
        fun createUnexpectedContentException(context: Context) =
            NetworkCommunicationException(0, context.getString(R.string.unexpected_error_try_again))

        /** A sign-in whose challenge came with no option the user could answer. */
        @JvmStatic
        fun createNoMFAOptionException(context: Context?) = NetworkCommunicationException(0, context?.getString(R.string.no_mfa_option_error))
    }
}
