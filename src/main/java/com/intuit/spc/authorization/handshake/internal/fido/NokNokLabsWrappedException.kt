/*
 * Wraps any exception as a NokNok exception, reusing its message.
 */
package com.intuit.spc.authorization.handshake.internal.fido

internal class NokNokLabsWrappedException(innerException: Exception)
    : NokNokLabsException(innerException.message, innerException)
