package com.intuit.spc.authorization.handshake.internal.http.requests

/**
 * Represents an exception that occurs on [HttpClient.verifySignInChallengeCode].
 *
 * @param message Exception error message.
 * @param cause Exception error cause.
 * @param isCodeValid Indicates if the code was valid but an error occurred.
 */
internal class VerifySignInChallengeCodeException(message: String?, val isCodeValid: Boolean, cause: Exception? = null) : Exception(message, cause)
