/*
 * Gson model for error bodies from the configuration service. Every call to handleResponse logs
 * the parsed object and throws ConfigurationServiceException; no fields are checked and no stored
 * data is touched.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.ConfigurationServiceException
import okhttp3.Response

internal data class ConfigurationServiceErrorResponse(

    @SerializedName("code")
    val code: String?,

    @SerializedName("message")
    val message: String?,

    @SerializedName("requestId")
    val requestId: String?,

    @SerializedName("hostId")
    val hostId: String?

) : ServiceErrorResponse {
    /**
     * The code passed on is the HTTP status of the response, not the body's code field. requestId
     * and hostId appear only in the logged toString output.
     */
    override fun handleResponse(
        response: Response,
        context: Context,
        authProvider: AuthProvider
    ) {
        // Logging
        Logger.getInstance().logError(toString())

        // Handle the exception
        throw ConfigurationServiceException(response.code, message)
    }
}
