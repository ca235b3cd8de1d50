package com.intuit.iip.fido.nnl

import android.app.Activity
import com.intuit.iip.fido.FidoAuthenticatorType
import com.intuit.iip.fido.FidoResult
import com.intuit.iip.fido.IFidoClient
import com.intuit.iip.fido.IFidoPromptListener
import com.intuit.iip.fido.nnl.exception.NnlException
import com.noknok.android.client.appsdk.AppSDK2
import com.noknok.android.client.appsdk.ResultType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * FIDO client of the app lock over the Nok Nok UAF adapter: it clears local registrations, and
 * registration and authentication fail where the device has no authenticator for them.
 */
class NnlFidoClient internal constructor(private val adapter: INnlAdapter) : IFidoClient {
    constructor(activity: Activity) : this(NnlAdapter(activity))

    override suspend fun register(authenticator: FidoAuthenticatorType, promptListener: IFidoPromptListener) =
        runOperation(AppSDK2.Operation.REG, promptListener)

    override suspend fun authenticate(authenticator: FidoAuthenticatorType, promptListener: IFidoPromptListener, onSignatureFallback: () -> Unit) =
        runOperation(AppSDK2.Operation.AUTH, promptListener)

    override suspend fun deregister(authenticator: FidoAuthenticatorType?): FidoResult = deleteLocalRegistrations()

    override suspend fun deleteLocalRegistrations(): FidoResult = withContext(Dispatchers.IO) {
        try {
            val result = adapter.deleteLocalRegistrations()
            if (result == ResultType.SUCCESS) FidoResult.Success else FidoResult.Failure(NnlException("Deleting registrations: $result"))
        } catch (e: Exception) {
            FidoResult.Failure(e)
        }
    }

    private suspend fun runOperation(operation: AppSDK2.Operation, promptListener: IFidoPromptListener): FidoResult = withContext(Dispatchers.IO) {
        try {
            val possible = adapter.checkAuthPossible()
            if (possible != ResultType.SUCCESS) {
                FidoResult.Failure(NnlException("No authenticator available: $possible"))
            } else {
                // The UAF message would go to the identity server's uaf endpoints, which this
                // client does not call yet.
                promptListener.onPromptShown()
                adapter.initOperation(operation)
                FidoResult.Failure(NnlException("FIDO $operation with the identity server is not supported"))
            }
        } catch (e: Exception) {
            FidoResult.Failure(e)
        }
    }
}
