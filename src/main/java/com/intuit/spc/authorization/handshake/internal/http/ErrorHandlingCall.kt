/*
 * Wraps a Retrofit Call so that a service method returns its body directly or throws. Factory is
 * the call adapter HttpClient installs, so methods declared as ErrorHandlingCall<T> get one. On a
 * refusal, the error body is parsed as the service's error type, and its handleResponse gets the
 * raw response before the general exception is thrown.
 */
package com.intuit.spc.authorization.handshake.internal.http

import android.content.Context
import com.google.gson.Gson
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.http.services.error.ServiceErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A service call that answers its body, or throws [NetworkCommunicationException] with the HTTP
 * status and the error body when the server refuses it.
 */
class ErrorHandlingCall<T> internal constructor(private val call: Call<T>, private val errorHandling: ErrorHandling?) {

    /** How a service's refusals are read: its error body type, which throws the matching exception. */
    internal class ErrorHandling(val errorResponseType: Class<out ServiceErrorResponse>, val context: Context, val authProvider: AuthProvider)

    /**
     * Blocking form, with no header callback.
     */
    fun execute(): T = execute(null)

    /**
     * Runs the blocking execute on the IO dispatcher, so a suspending caller's thread is not
     * blocked.
     */
    suspend fun await(onHeaders: ((Headers) -> Unit)? = null): T = withContext(Dispatchers.IO) { execute(onHeaders) }

    private fun execute(onHeaders: ((Headers) -> Unit)?): T {
        // A Retrofit Call can be executed only once, so a clone lets this wrapper be executed
        // again.
        val response = call.clone().execute()
        if (!response.isSuccessful) {
            // The body stream can be read only once, so it is kept as a string for both the parse
            // and the message.
            val errorBody = response.errorBody()?.string()
            errorHandling?.let { handling ->
                val errorResponse = try {
                    Gson().fromJson(errorBody, handling.errorResponseType)
                } catch (e: Exception) {
                    // A body that isn't JSON of the error type is skipped, and only the general
                    // exception follows.
                    null
                }
                errorResponse?.handleResponse(response.raw(), handling.context, handling.authProvider)
            }
            // Uses the raw error body as the message, and the HTTP reason phrase only when there
            // is no error body.
            throw NetworkCommunicationException(response.code(), errorBody ?: response.message())
        }
        // Headers reach the callback only for successful responses.
        onHeaders?.invoke(response.headers())
        // A successful call with no body, such as a 204, answers Unit in place of T, which suits
        // methods whose T is Unit.
        @Suppress("UNCHECKED_CAST")
        return response.body() ?: Unit as T
    }

    internal class Factory(private val errorHandling: ErrorHandling?) : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null lets Retrofit try its other adapter factories for other return types.
            if (getRawType(returnType) != ErrorHandlingCall::class.java) return null
            // The declared return type must carry its type argument; T becomes the type the
            // converter reads the body into.
            val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
            return object : CallAdapter<Any, ErrorHandlingCall<Any>> {
                override fun responseType() = responseType
                // Every adapted call shares this factory's ErrorHandling; a null one skips the
                // error-body parse.
                override fun adapt(call: Call<Any>) = ErrorHandlingCall(call, errorHandling)
            }
        }
    }
}
