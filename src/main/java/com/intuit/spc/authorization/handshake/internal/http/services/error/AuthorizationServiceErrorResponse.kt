/*
 * Turns a Gson-parsed OAuth-style error body from the authorization service into cleanup and an
 * exception. When error or error_description is present, handleResponse logs the object and builds
 * an inner ErrorHandler. The handler maps the error string to an AuthorizationServerError once,
 * clears stored data through the AuthProvider for some error kinds, and then throws
 * AuthorizationServerException with a localized message. If both fields are null, handleResponse
 * returns without logging or throwing, and the caller carries on.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException
import okhttp3.Response
import java.util.Locale

internal data class AuthorizationServiceErrorResponse(

    @SerializedName("error")
    val error: String?,

    @SerializedName("error_description")
    val errorDescription: String?,

    @SerializedName("x_error_reason")
    val errorReason: String?,

    @SerializedName("x_error_reason_detail")
    val errorReasonDetail: String?,

    @SerializedName("error_uri")
    val errorUri: String?

) : ServiceErrorResponse {

    /**
     * Reason values are matched against x_error_reason without regard to case.
     */
    private companion object {
        const val ACCOUNT_LOCKOUT_REASON = "account_lockout"
        const val USER_NOT_IN_REALM_REASON = "user_not_in_realm"
    }

    override fun handleResponse(
        response: Response,
        context: Context,
        authProvider: AuthProvider
    ) {
        if (error != null || errorDescription != null) {

            Logger.getInstance().logError(toString())

            // Handle the exception
            ErrorHandler(context, authProvider).also {
                // Order matters here. handleError always throws, so the deletion has to run first
                // or it would never happen.
                it.deleteDataForError()
                it.handleError()
            }
        }
    }

    private inner class ErrorHandler(
        val context: Context,
        val authProvider: AuthProvider
    ) {
        /**
         * Parsed once when the handler is built, so deletion and message selection both act on the
         * same error kind.
         */
        val authorizationServerError: AuthorizationServerError = AuthorizationServerError.parse(error)

        fun deleteDataForError() {
            // A SecureDataException from deletion is only logged. That way handleError still runs
            // and the server error is what reaches the caller.
            try {
                // Make a call to SecureData.deleteAll() if appropriate
                when (authorizationServerError) {
                    AuthorizationServerError.INVALID_CLIENT,
                    AuthorizationServerError.UNAUTHORIZED_CLIENT -> {
                        Logger.getInstance().logInfo("Calling SecureData.deleteAll() due to $authorizationServerError")
                        authProvider.deleteAllData()
                    }

                    AuthorizationServerError.INVALID_GRANT -> {
                        // For example, a reason of "User_Not_In_Realm" lowercases to a match, so
                        // token data is kept. A null reason never matches, so tokens are deleted.
                        if (errorReason?.lowercase(Locale.getDefault()) != USER_NOT_IN_REALM_REASON) {
                            // Delete user persisted data
                            Logger.getInstance().logInfo("Calling SecureData.deleteTokenData() due to INVALID_GRANT error")
                            authProvider.deleteTokenData()
                        }
                    }

                    else -> {}
                }
            } catch (secureDataException: SecureDataException) {
                Logger.getInstance().log(secureDataException)
            }
        }

        fun handleError() {
            /* Response Body Format
               {
                   "error": "access_denied",  "invalid_client"
                   "error_description": "A custom error_description",
                   "error_uri": "www.example.com" ,
                   "x_error_reason": "invalid_device",
                   "x_error_reason_detail": "Missing device UDID"}
               }
                 */

            val localizedMessage = getLocalizedMessage(authorizationServerError)
            // The localized text travels with the raw description, reason and detail, so callers
            // get both the display message and the server fields.
            throw AuthorizationServerException(
                localizedMessage,
                errorDescription,
                errorReason,
                errorReasonDetail,
                authorizationServerError
            )
        }

        /**
         * The reason checks take precedence over the error kind. A lockout reason wins even for
         * INVALID_GRANT, and a null reason matches neither check.
         */
        private fun getLocalizedMessage(serverError: AuthorizationServerError): String {
            // Check for account lockout and user-not-in-realm reasons first
            if (errorReason.equals(ACCOUNT_LOCKOUT_REASON, ignoreCase = true)) {
                return generateAccountLockoutErrorDescription(context)
            } else if (errorReason.equals(USER_NOT_IN_REALM_REASON, true)) {
                return context.getString(R.string.user_not_in_realm)
            }

            when (serverError) {
                AuthorizationServerError.INVALID_GRANT -> return context.getString(R.string.unexpected_error_try_again)
                AuthorizationServerError.INVALID_TOKEN -> return context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text)
                else -> {
                    // Despite the ResId names, these hold the resolved tag strings, not resource
                    // IDs.
                    val serverErrorTagResId = context.getString(R.string.alert_dialog_server_error_tag)
                    val errorDescriptionTagResId = context.getString(R.string.alert_dialog_error_description_tag)
                    val errorReasonTagResId = context.getString(R.string.alert_dialog_error_reason_tag)
                    val errorReasonDetailTagResId = context.getString(R.string.alert_dialog_error_reason_detail_tag)
                    // The result reads like tag"INVALID_CLIENT", tag"desc", tag"reason",
                    // tag"detail". A null field is rendered as the text null by string
                    // concatenation.
                    return "$serverErrorTagResId" + "\"" + serverError + "\", " +
                            errorDescriptionTagResId + "\"" + errorDescription + "\", " +
                            errorReasonTagResId + "\"" + errorReason + "\", " +
                            errorReasonDetailTagResId + "\"" + errorReasonDetail + "\""
                }
            }
        }

        /**
         * errorReasonDetail is read as an integer duration. "15" gives 15, which is passed as 15L
         * to ExceptionUtility. "abc" logs the parse failure and leaves 0. Null, 0 or a negative
         * value falls back to the generic account_locked_out string.
         */
        private fun generateAccountLockoutErrorDescription(context: Context): String {
            var errorDescription = ""
            var lockoutDuration = 0
            try {
                errorReasonDetail?.let {
                    lockoutDuration = Integer.parseInt(errorReasonDetail)
                }
            } catch (e: NumberFormatException) {
                Logger.getInstance().logError("Unable to parse lockout duration: $e")
            }

            if (lockoutDuration > 0) {
                errorDescription = ExceptionUtility.generateAccountLockoutErrorDescription(
                    context,
                    lockoutDuration.toLong()
                )
            } else {
                errorDescription = context.getString(R.string.account_locked_out)
            }

            return errorDescription
        }
    }
}
