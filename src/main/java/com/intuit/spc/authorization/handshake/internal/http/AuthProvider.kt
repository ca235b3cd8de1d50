package com.intuit.spc.authorization.handshake.internal.http

/**
 * The stored credentials that [HttpClient]'s calls use, and that a server's error may void.
 */
interface AuthProvider {
    /** Forgets the user's tokens: the user is signed out. */
    fun deleteTokenData()

    /** Forgets everything stored, the client's activation included. */
    fun deleteAllData()

    /** The activated client's id; null before activation. */
    val clientId: String?

    /** The scopes the app asks the user's tokens for. */
    val scopes: Collection<String>?

    /** The context of a sign-in that is waiting on a challenge, sent with the challenge's answer. */
    fun getAuthContextId(): String?

    fun setAuthContextId(authContextId: String?)
}
