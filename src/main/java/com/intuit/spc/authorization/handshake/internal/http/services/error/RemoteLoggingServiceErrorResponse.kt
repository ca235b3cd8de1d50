package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.RemoteLoggingServiceException
import okhttp3.Response

/**
 * Model used to parse the remote logging specific service error.
 * @property code The server error code.
 * @property type The type of error.
 * @property message The message associated with the error.
 * @property detail The detailed error message.
 * @property moreInfo Additional information about the server error.
 */
internal data class RemoteLoggingServiceErrorResponse(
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

    override fun handleResponse(response: Response, context: Context, authProvider: AuthProvider) {
        Logger.getInstance().logError(this.toString())

        // Only detail reaches the exception message, and it may be null. The code, type, message
        // and moreInfo fields appear only in the log line above. Unlike IUSServiceErrorResponse,
        // this method always throws, even when every field is null.
        throw RemoteLoggingServiceException(
            httpErrorCode = response.code,
            message = detail
        )
    }
}
