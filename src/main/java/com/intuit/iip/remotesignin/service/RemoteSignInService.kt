package com.intuit.iip.remotesignin.service

import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit interface to Remote Sign-In approval endpoint.
 */
interface RemoteSignInService {
    /**
     * By posting to /oob/finalize, we tell the backend to complete the REDIRECT AUTHORIZATION flow.
     *
     * @param[request] The POST request message with the pollingReference.
     */
    @POST("/v1/oob/finalize")
    fun approve(@Body request: RemoteSignInApproveRequest): ErrorHandlingCall<Unit>

    /**
     * By posting to /oob/cancel, we tell the backend to abort the REDIRECT AUTHORIZATION flow.
     *
     * @param[request] The POST request message with the pollingReference.
     */
    @POST("/v1/oob/cancel")
    fun deny(@Body request: RemoteSignInDenyRequest): ErrorHandlingCall<Unit>

    /**
     * Data class representing the payload of a REDIRECT AUTHORIZATION approve request.
     *
     * @property pollingReference Unique, backend generated reference specific to the REDIRECT AUTHORIZATION transaction.
     */
    data class RemoteSignInApproveRequest(
        val pollingReference : String
    )

    /**
     * Data class representing the payload of a REDIRECT AUTHORIZATION deny request.
     *
     * @property pollingReference Unique, backend generated reference specific to the REDIRECT AUTHORIZATION transaction.
     */
    data class RemoteSignInDenyRequest(
        val pollingReference : String
    )
}
