package com.intuit.iip.remotesignin.service

import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * An exception from the Remote Sign-In approval HTTP service.
 *
 * @property statusCode The current HTTP status code.
 * @property message The error message.
 */
class RemoteSignInServiceException(
    statusCode: Int,
    message: String?,
    cause: Throwable? = null
) : NetworkCommunicationException(
    statusCode = statusCode,
    message = message,
    cause = cause
) {
}
