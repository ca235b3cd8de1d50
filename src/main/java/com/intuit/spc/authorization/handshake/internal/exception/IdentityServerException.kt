package com.intuit.spc.authorization.handshake.internal.exception

import android.content.Context
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse

/**
 * An identity server refused a call with one of its error codes.
 */
open class IdentityServerException(
    val identityServerErrorType: IdentityServerErrorType,
    httpStatusCode: Int,
    message: String?
) : NetworkCommunicationException(httpStatusCode, message) {

    /** The identity server's error codes ("responseCode"); an unknown code is UNKNOWN. */
    enum class IdentityServerErrorType {
        ACCESS_DENIED,
        CHALLENGE_TOKEN_INVALID,
        DUPLICATE_USER,
        IDP_DISABLED,
        IDP_MAX_LIMIT_EXCEEDED,
        IDP_SESSION_TIMEOUT,
        IDP_USER_DENIED,
        IDP_USER_NOT_FOUND,
        INACTIVE_IDENTITY,
        INVALID_ADDRESS,
        INVALID_CONFIRMATION_ID,
        INVALID_CREDENTIALS,
        INVALID_FULLNAME,
        INVALID_IAM_TICKET,
        INVALID_SSN,
        INVALID_TOTP_CODE,
        INVALID_USERNAME,
        LOCKED_OUT,
        MAX_LIMIT_EXCEEDED,
        MISMATCHING_PII,
        MISSING_ADDRESS,
        NOT_SUPPORTED_PHONE,
        PREVIOUSLY_USED_PASSWORD,
        REAUTHENTICATION_REQUIRED,
        SERVICE_INTERNAL_ERROR,
        USER_NOT_FOUND,
        UNKNOWN;

        /** The type's number, which an answer that carries no code of its own reads as its code (GradeOOWAnswersResponse). */
        val code: Int get() = ordinal

        companion object {
            @JvmStatic
            fun parse(responseCode: String?): IdentityServerErrorType =
                values().firstOrNull { it.name.equals(responseCode, ignoreCase = true) } ?: UNKNOWN
        }
    }

    /** The call of the old transactions that an error came from. */
    enum class IdentityServerErrorOperationContext {
        AuthenticationFinish,
        AuthenticationInit,
        CheckUsernameAvailability,
        Deregistration,
        ForcedUpdatePassword,
        RegistrationFinish,
        RegistrationInit,
        RequestChallengeCode,
        RequestConfirmationCode,
        VerifyChallengeCode,
        VerifyIdentityProofingAnswers
    }

    companion object {
        /** The error of an identity server's [response] body with the HTTP [statusCode]. */
        @JvmStatic
        fun createIdentityServerException(statusCode: Int, context: Context, response: IUSResponse) = IdentityServerException(
            IdentityServerErrorType.parse(response.responseCode),
            statusCode,
            response.responseMessage?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.unexpected_error_try_again)
        )
    }
}
