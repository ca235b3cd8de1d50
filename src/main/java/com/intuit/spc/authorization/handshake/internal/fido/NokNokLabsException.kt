package com.intuit.spc.authorization.handshake.internal.fido

/** Base class for all NokNok SDK exceptions. */
internal sealed class NokNokLabsException(
    message: String? = null,
    innerException: Exception? = null
) : Exception(message, innerException)
