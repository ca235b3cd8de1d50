package com.intuit.iip.remotesignin.service

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import okhttp3.Response

/**
 * Represents an error response from the Remote Sign-In approval endpoint.
 *
 * @property code POST-based Remote Sign-In approval error code
 * @property type  POST-based Remote Sign-In approval type
 * @property message The approval error message
 * @property detail The approval detail
 * @property moreInfo The information about the approval
 */
data class RemoteSignInApprovalErrorResponse(
    @SerializedName("code") val code: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("detail") val detail: String?,
    @SerializedName("moreInfo") val moreInfo: String?
) : ServiceErrorResponse {
    /**
     * This never returns normally. Every error response is logged and rethrown as
     * RemoteSignInServiceException with the HTTP status code, so callers must catch it.
     */
    override fun handleResponse(
        response: Response,
        context: Context,
        authProvider: AuthProvider
    ) {
        Logger.getInstance().logError(toString())
        // Only detail becomes the exception message. The code, type, message and moreInfo fields
        // reach the log only.
        throw RemoteSignInServiceException(
            statusCode = response.code,
            message = detail
        )
    }
}
