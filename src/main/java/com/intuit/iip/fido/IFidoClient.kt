/*
 * Suspending FIDO operations on an authenticator type, each reporting a FidoResult; the
 * authenticate fallback callback defaults to doing nothing.
 */
package com.intuit.iip.fido

interface IFidoClient {
    suspend fun register(
        authenticator: FidoAuthenticatorType,
        promptListener: IFidoPromptListener
    ): FidoResult

    suspend fun authenticate(
        authenticator: FidoAuthenticatorType,
        promptListener: IFidoPromptListener,
        onSignatureFallback: () -> Unit = { }
    ): FidoResult

    suspend fun deregister(authenticator: FidoAuthenticatorType?): FidoResult
    suspend fun deleteLocalRegistrations(): FidoResult
}
