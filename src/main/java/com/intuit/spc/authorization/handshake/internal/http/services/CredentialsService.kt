/*
 * Declares one authorization-required Retrofit endpoint. It posts an application instance's push
 * data, optional FIDO UAF entries and engaged subject context as a JSON body, and it expects no
 * response content.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.data.credentials.EngagedSubjectContext
import com.intuit.spc.authorization.handshake.internal.http.data.credentials.FidoUafData
import com.intuit.spc.authorization.handshake.internal.http.data.credentials.PushData
import retrofit2.http.Body
import retrofit2.http.POST

internal interface CredentialsService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path segment
     * in the base URL is dropped.
     */
    @AuthorizationRequired
    @POST("/v1/digital-identities/application-instance/synchronize")
    fun syncPushToken(@Body request: SyncPushTokenRequest): ErrorHandlingCall<Unit>

    /**
     * Only fidoUafData may be null, and the other three fields are required.
     */
    data class SyncPushTokenRequest(
        @SerializedName("applicationInstanceId") val applicationInstanceId: String,
        @SerializedName("pushData") val pushData: PushData,
        @SerializedName("fidoUafData") val fidoUafData: List<FidoUafData>?,
        @SerializedName("engagedSubjectContext") val engagedSubjectContext: EngagedSubjectContext
    )

}
