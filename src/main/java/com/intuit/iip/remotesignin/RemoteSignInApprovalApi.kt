package com.intuit.iip.remotesignin

/** Answers a sign-in request made on another device. */
interface RemoteSignInApprovalApi {
    suspend fun approve()

    suspend fun deny()
}
