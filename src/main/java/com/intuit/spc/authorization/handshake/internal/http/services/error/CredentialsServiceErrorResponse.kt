/*
 * Gson model for error bodies from the credentials service. Every call to handleResponse logs the
 * whole parsed object and throws CredentialsServiceException; it neither checks fields nor clears
 * stored data.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.CredentialsServiceException
import okhttp3.Response

internal data class CredentialsServiceErrorResponse(
    @SerializedName("code")
    val code: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("detail")
    val detail: String?,
    @SerializedName("moreInfo")
    val moreInfo: String?
) : ServiceErrorResponse {

    /**
     * The exception carries the HTTP status and the body's detail field. code, type, message and
     * moreInfo reach only the log line.
     */
    override fun handleResponse(
        response: Response,
        context: Context,
        authProvider: AuthProvider
    ) {
        // Logging
        Logger.getInstance().logError(toString())

        // Handle the exception
        throw CredentialsServiceException(response.code, detail)
    }
}
