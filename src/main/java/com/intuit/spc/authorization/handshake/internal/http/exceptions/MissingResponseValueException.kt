package com.intuit.spc.authorization.handshake.internal.http.exceptions

import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException

/**
 * Represents the condition where a required value is missing from a response.
 */
internal class MissingResponseValueException(val field: String, cause: Throwable? = null)
    : NetworkCommunicationException("Missing response value for '$field'", cause)
