package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import okhttp3.Response

/**
 * Model used to parse service errors.
 */
internal interface ServiceErrorResponse {

    /**
     * Handles the response in order to attempt to determine an error.
     * @param response The response to handle.
     * @param context The android context.
     * @param authProvider The auth provider used to handle the response.
     */
    fun handleResponse(response: Response, context: Context, authProvider: AuthProvider)

}
