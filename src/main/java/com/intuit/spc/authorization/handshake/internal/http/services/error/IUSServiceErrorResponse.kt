/*
 * Turns a parsed identity-service error body into a thrown exception that carries a message the
 * user can read. handleResponse ignores bodies that have neither a code nor a message. For any
 * other body it logs the whole record and maps the code to an error type. It then picks a
 * localized string for that type, and the string for a locked-out account may include the lockout
 * duration read from the detail text. Every path that is not skipped ends by throwing an
 * IUSServiceException with the type, the HTTP status and that message.
 */
package com.intuit.spc.authorization.handshake.internal.http.services.error

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException.IdentityServerErrorType
import com.intuit.spc.authorization.handshake.internal.exception.helper.ExceptionUtility
import com.intuit.spc.authorization.handshake.internal.http.AuthProvider
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException
import okhttp3.Response

/**
 * Model used to parse IUS service errors.
 * @property responseCode The error code.
 * @property responseMessage The associated error message of the response code.
 * @property responseDetail The message detail of the error.
 */
internal data class IUSServiceErrorResponse(
    @SerializedName("responseCode")
    val responseCode: String?,

    @SerializedName("responseMessage")
    val responseMessage: String?,

    @SerializedName("responseDetail")
    val responseDetail: String?
) : ServiceErrorResponse {

    override fun handleResponse(response: Response, context: Context, authProvider: AuthProvider) {
        // Returning here throws nothing, so the body is not treated as an IUS error; a body with
        // only a detail also ends up here.
        if (responseCode == null && responseMessage == null) {
            return
        }

        Logger.getInstance().logError(this.toString())
        // responseCode may be null at this point, since only the case where both code and message
        // are null was excluded above.
        val errorType = IdentityServerErrorType.parse(responseCode)

        val errorDescription = when (errorType) {
            IdentityServerErrorType.LOCKED_OUT -> {
                generateAccountLockoutErrorDescription(context)
            }
            IdentityServerErrorType.INVALID_USERNAME -> context.getString(R.string.error_invalid_username_message)
            IdentityServerErrorType.INACTIVE_IDENTITY -> context.getString(R.string.inactive_account)
            IdentityServerErrorType.ACCESS_DENIED -> context.getString(R.string.access_denied)
            IdentityServerErrorType.DUPLICATE_USER -> context.getString(R.string.duplicate_user_id_error_generic)
            // Two distinct codes share the same confirmation-code failure message.
            IdentityServerErrorType.INVALID_TOTP_CODE, IdentityServerErrorType.INVALID_CONFIRMATION_ID -> context.getString(R.string.mfa_confirmation_code_entry_failure_dialog_message_text)
            IdentityServerErrorType.NOT_SUPPORTED_PHONE -> context.getString(R.string.mfa_sms_oow_unsupported_phone_number)
            IdentityServerErrorType.MISMATCHING_PII -> context.getString(R.string.mismatching_pii)
            IdentityServerErrorType.MISSING_ADDRESS, IdentityServerErrorType.INVALID_ADDRESS -> context.getString(R.string.address_error)
            IdentityServerErrorType.IDP_DISABLED -> context.getString(R.string.request_not_processed)
            IdentityServerErrorType.IDP_SESSION_TIMEOUT -> context.getString(R.string.mfa_confirmation_code_entry_expiry_dialog_message_text)
            IdentityServerErrorType.MAX_LIMIT_EXCEEDED -> context.getString(R.string.mfa_confirmation_code_entry_max_attempts_exceeded_message_text)
            IdentityServerErrorType.PREVIOUSLY_USED_PASSWORD -> context.getString(R.string.update_password_previously_used_password)
            IdentityServerErrorType.INVALID_IAM_TICKET -> context.getString(R.string.update_password_invalid_iam_ticket)
            IdentityServerErrorType.REAUTHENTICATION_REQUIRED -> context.getString(R.string.sign_in_required)
            // Unmatched types fall back to a server message built from the raw code, using the
            // message or, when that is null, the detail.
            IdentityServerErrorType.CHALLENGE_TOKEN_INVALID -> context.getString(R.string.unexpected_error_try_again_later)
            else -> ExceptionUtility.generateServerErrorMessage(
                errorCodeString = responseCode,
                messageString = responseMessage ?: responseDetail,
                androidContext = context
            )
        }

        // The response status code travels alongside the parsed error type, so callers can tell
        // HTTP-level and service-level failures apart.
        throw IUSServiceException(
            errorCode = errorType,
            httpErrorCode = response.code,
            message = errorDescription
        )
    }

    /**
     * Generates an account lockout error description to present to the end-user.
     * @param androidContext The android context.
     * @return The account lockout error description text.
     */
    private fun generateAccountLockoutErrorDescription(androidContext: Context): String {
        // A null or blank detail carries no duration, so the generic lockout text is used.
        if (responseDetail.isNullOrBlank()) {
            return androidContext.getString(R.string.account_locked_out)
        }

        // For example, "duration=30" splits to ["duration", "30"] and yields 30. Trailing empty
        // pieces are dropped, so "duration=" becomes ["duration"] and falls back to the generic
        // text. With "a=b=c" only the second piece, "b", is read.
        val durationSplit = responseDetail.split('=').dropLastWhile { it.isEmpty() }
        if (durationSplit.size < 2) {
            return androidContext.getString(R.string.account_locked_out)
        }

        val duration: Int = try {
            // toInt rejects anything that is not a plain integer, such as " 30" with a leading
            // space. That failure is logged and treated as 0.
            durationSplit[1].toInt()
        } catch (exception: NumberFormatException) {
            Logger.getInstance().logError("Unable to parse lockout duration: $exception")
            0
        }

        // A zero or negative duration, including one that failed to parse, gets the generic
        // lockout message instead of a timed one.
        return if (duration > 0) {
            ExceptionUtility.generateAccountLockoutErrorDescription(
                androidContext = androidContext,
                lockoutDuration = duration
            )
        } else {
            androidContext.getString(R.string.account_locked_out)
        }
    }
}
