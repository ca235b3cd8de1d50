package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.dto.MergeCandidateIdentifier
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.transactions.validateemail.EmailStatusType
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The accounts server's answers, and its e-mail address check (made with a client-credentials
 * token).
 */
internal interface AccountsService {

    @POST("v1/validation/emails/validate")
    fun validateEmail(
        @Header("Authorization") authorization: String,
        @Body request: ValidateEmailRequest
    ): ErrorHandlingCall<ValidateEmailResponse>

    /** The other accounts of the signed-in user's identity. */
    @AuthorizationRequired
    @GET("v1/users/me/merge_candidates")
    fun retrieveMergeCandidates(): ErrorHandlingCall<RetrieveMergeCandidatesResponse>

    /** Whether [username]'s account was moved from an acquired product's identities (client-credentials token). */
    @GET("v1/users/migration_status")
    fun checkAccountMigrated(
        @Header("Authorization") authorization: String,
        @Query("username") username: String
    ): ErrorHandlingCall<CheckAccountMigratedResponse>

    class CheckAccountMigratedResponse(@SerializedName("migrated") val migrated: Boolean)

    class ValidateEmailRequest(@SerializedName("address") val address: String)

    class ValidateEmailResponse(@SerializedName("validationResponse") val validationResponse: List<Validation>?) {
        class Validation(
            @SerializedName("statusType") val statusType: String?,
            @SerializedName("suggested") val suggested: String?
        )
    }

    /** The server's verdict on one address, with the address it suggests instead, if any. */
    class ValidateEmailResult(val statusType: EmailStatusType, val suggestedEmail: String?)

    /** The identifiers (username, e-mail, phone) of an account that another account may merge with. */
    class RetrieveMergeCandidatesResponse(
        @SerializedName("identifiers") val identifiers: List<MergeCandidateIdentifier>
    )
}
