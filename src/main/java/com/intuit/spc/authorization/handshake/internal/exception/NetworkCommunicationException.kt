package com.intuit.spc.authorization.handshake.internal.exception

/**
 * A server answered with an HTTP error status; the message is the server's description.
 */
open class NetworkCommunicationException @JvmOverloads constructor(
    statusCode: Int,
    message: String?,
    cause: Throwable? = null
) : IntuitAuthorizationException(message, cause) {
    val httpStatusCode: Int = statusCode
}
