package com.intuit.spc.authorization.handshake.internal.http

/**
 * The stored credentials that [HttpClient]'s calls use, and that a server's error may void.
 */
interface AuthProvider {
    /** Forgets the user's tokens: the user is signed out. */
    fun deleteTokenData()

    /** Forgets everything stored, the client's activation included. */
    fun deleteAllData()
}
