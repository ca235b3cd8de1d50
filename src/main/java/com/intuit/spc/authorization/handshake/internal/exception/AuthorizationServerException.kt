package com.intuit.spc.authorization.handshake.internal.exception

/**
 * The authorization server refused a token call; [authorizationServerError] is its OAuth error.
 */
class AuthorizationServerException(
    localizedMessage: String,
    val errorDescription: String?,
    val errorReason: String?,
    val errorReasonDetail: String?,
    val authorizationServerError: AuthorizationServerError
) : IntuitAuthorizationException(localizedMessage)
