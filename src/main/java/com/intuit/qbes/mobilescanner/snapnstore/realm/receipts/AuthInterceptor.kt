/*
 * Adds each authorization header held by AuthManager to every outgoing request, then passes the
 * rebuilt request on. DocServiceClient registers it as a network interceptor ahead of
 * DocServiceInterceptor.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.util.Log
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * This interceptor class appends Authorization headers
 * to every retrofit query made to the financial-document service.
 */
class AuthInterceptor : Interceptor {

    private val TAG = "AuthInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val currentRequest = chain.request()
        val progressRequestBuilder = currentRequest.newBuilder()
        val authHeaders = AuthManager.getInstance().authorizationHeaders
        // If the header map is null or empty, the request goes out unchanged. The map is read on
        // every call, so updated credentials apply to the next request.
        if (authHeaders != null && !authHeaders.isEmpty()) {
            for ((key, value) in authHeaders) {
                progressRequestBuilder.addHeader(key, value.toString())
                Log.i(TAG, authHeaders.keys.toString())
            }
        }
        return chain.proceed(progressRequestBuilder.build())
    }
}
