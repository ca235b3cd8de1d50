/*
 * Declares the Retrofit endpoints for sign-in, auth evaluation, sign-in confirmation codes, policy
 * compliance, UAF sign-in and hydration URLs, along with the Gson request and response bodies each
 * one exchanges. Every method is a POST whose JSON body uses the keys given in @SerializedName and
 * whose result is wrapped in ErrorHandlingCall. Besides the Retrofit annotations, each method
 * carries its own mix of custom markers for flow identifiers, risk profiling, authorization and
 * accepted challenges. Several responses return an authContextId, and several calls take a header
 * of that same name. The two UAF calls share one request type and differ only in their operation
 * query value and response type.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.AcceptedAuthChallenges
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.http.AuthorizationRequired
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import com.intuit.spc.authorization.handshake.internal.http.FlowIdentifierRequired
import com.intuit.spc.authorization.handshake.internal.http.GenerateFlowIdentifier
import com.intuit.spc.authorization.handshake.internal.http.GenerateFlowIdentifierIfRequired
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilerCallingContext
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequired
import com.intuit.spc.authorization.handshake.internal.http.RiskProfilingRequiredWithTimeMeasurement
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeResponse
import com.intuit.spc.authorization.handshake.internal.http.data.ius.Policy
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken
import java.net.URL
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit Service to provide APIs for the sign-in and authorization endpoints
 */
internal interface AccessService {
    /**
     * This accepted-challenge list differs from signIn's: it adds PASSWORD, the COLLECT_* entries,
     * SELECT_ACCOUNT and AR_OOW_KBA, but leaves out IDENTITY_PROOFING and SMS_OOW. It also uses
     * the IfRequired form of the flow identifier marker.
     */
    @GenerateFlowIdentifierIfRequired
    @RiskProfilingRequired
    @AcceptedAuthChallenges([
        AuthChallenge.SMS_OTP,
        AuthChallenge.VOICE_OTP,
        AuthChallenge.EMAIL_OTP,
        AuthChallenge.TIME_BASED_OTP,
        AuthChallenge.PASSWORD,
        AuthChallenge.PASSWORD_RESET,
        AuthChallenge.COLLECT_PASSWORD,
        AuthChallenge.COLLECT_RECOVERY_EMAIL,
        AuthChallenge.COLLECT_RECOVERY_PHONE,
        AuthChallenge.COLLECT_CONFIRM_RECOVERY_PHONE,
        AuthChallenge.COLLECT_RECOVERY_EMAIL_OR_PHONE,
        AuthChallenge.POST_AUTH_CHALLENGES,
        AuthChallenge.CONSENT_7216_TY18,
        AuthChallenge.USERNAME_RESET,
        AuthChallenge.SELECT_ACCOUNT,
        AuthChallenge.AR_OOW_KBA,
        AuthChallenge.CAPTCHA,
        AuthChallenge.CARE
    ])
    /**
     * The relative path has no leading slash, so Retrofit resolves it under the base URL's path.
     * When authContextId is left at its null default, Retrofit omits that header entirely.
     */
    @POST("v2/oauth2codes/evaluate_auth")
    fun evaluateAuth(
        @Body evaluateAuthCodeRequest: EvaluateAuthRequest,
        @Header("Authorization") basicAuth: String,
        @Header("intuit_auth_context_id") authContextId: String? = null
    ): ErrorHandlingCall<EvaluateAuthResponse>

    /**
     * Here targetAal is a String, whereas CheckAuthComplianceRequest sends an Int under the same
     * JSON key.
     */
    class EvaluateAuthRequest(
        @SerializedName("targetAAL")
        val targetAal: String?,
        @SerializedName("policies")
        val policies: List<Policy>?,
        @SerializedName("oauth2CodeRequest")
        val oAuth2CodeRequest: OAuth2CodeRequest
    )

    /**
     * The JSON key "challenge" is singular but holds a list of options. The attributes list
     * carries plain key/value string pairs.
     */
    class EvaluateAuthResponse(
        @SerializedName("action")
        val action: String,
        @SerializedName("authContextId")
        val authContextId: String?,
        @SerializedName("oauth2CodeResponse")
        val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("challenge")
        val challenges: List<ChallengeOption>?,
        @SerializedName("attributes")
        val attributes: List<EvaluateAuthAttribute>?
    )

    class EvaluateAuthAttribute(
        @SerializedName("key")
        val key: String,
        @SerializedName("value")
        val value: String
    )

    @FlowIdentifierRequired
    @RiskProfilingRequired
    @AuthorizationRequired
    @POST("v2/oauth2codes/send_sign_in_confirmation")
    fun requestSignInChallengeCode(
        @Body requestSignInChallengeCodeRequest: RequestSignInChallengeCodeRequest,
        @Header("intuit_auth_context_id") authContextId: String? = null
    ): ErrorHandlingCall<RequestSignInChallengeCodeResponse>

    /**
     * The Kotlin names differ from the wire keys: challengeTokens is sent as "challengeToken", and
     * smsHash is sent as "androidSmsHash".
     */
    data class RequestSignInChallengeCodeRequest(
        @SerializedName("challengeToken") val challengeTokens: List<ChallengeToken>,
        @SerializedName("androidSmsHash") val smsHash: String?
    )

    /**
     * The server's "codeSize" is read into codeLength.
     */
    data class RequestSignInChallengeCodeResponse(
        @SerializedName("codeSize") val codeLength: Int
    )

    @GenerateFlowIdentifier
    @RiskProfilingRequired
    @AcceptedAuthChallenges([
        AuthChallenge.SMS_OTP,
        AuthChallenge.VOICE_OTP,
        AuthChallenge.EMAIL_OTP,
        AuthChallenge.IDENTITY_PROOFING,
        AuthChallenge.TIME_BASED_OTP,
        AuthChallenge.SMS_OOW,
        AuthChallenge.PASSWORD_RESET,
        AuthChallenge.USERNAME_RESET,
        AuthChallenge.POST_AUTH_CHALLENGES,
        AuthChallenge.CONSENT_7216_TY18,
        AuthChallenge.CAPTCHA,
        AuthChallenge.CARE
    ])
    /**
     * offeringInfo is nullable but has no default, so callers must pass it explicitly; passing
     * null drops the header.
     */
    @POST("v2/oauth2codes/sign_in")
    fun signIn(
        @Body signInRequest: SignInRequest,
        @Header("Authorization") basicAuth: String,
        @Header("intuit_offering_info") offeringInfo: String?
    ): ErrorHandlingCall<SignInResponse>

    /**
     * This one body type serves both signIn and migratedUserSignIn.
     */
    data class SignInRequest(
        @SerializedName("username") val username: String,
        @SerializedName("password") val password: String,
        @SerializedName("namespaceId") val namespaceId: String?,
        @SerializedName("oauth2CodeRequest") val oAuth2CodeRequest: OAuth2CodeRequest
    )

    /**
     * Same response shape for both sign-in endpoints; passwordResetRequired is a primitive
     * Boolean, and riskLevel is non-nullable.
     */
    data class SignInResponse(
        @SerializedName("oauth2CodeResponse") val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("action") val action: String,
        @SerializedName("riskLevel") val riskLevel: String,
        @SerializedName("challenge") val challenges: List<ChallengeOption>?,
        @SerializedName("passwordResetRequired") val passwordResetRequired: Boolean,
        @SerializedName("authContextId") val authContextId: String?
    )

    @GenerateFlowIdentifier
    @RiskProfilingRequired
    @AcceptedAuthChallenges([
        AuthChallenge.SMS_OTP,
        AuthChallenge.VOICE_OTP,
        AuthChallenge.EMAIL_OTP,
        AuthChallenge.IDENTITY_PROOFING,
        AuthChallenge.TIME_BASED_OTP,
        AuthChallenge.SMS_OOW,
        AuthChallenge.PASSWORD_RESET,
        AuthChallenge.USERNAME_RESET,
        AuthChallenge.POST_AUTH_CHALLENGES,
        AuthChallenge.CONSENT_7216_TY18,
        AuthChallenge.CAPTCHA,
        AuthChallenge.CARE
    ])
    @POST("v2/oauth2codes/migrated_user/sign_in/{acquisitionId}/{acquisitionNamespace}")
    fun migratedUserSignIn(
        @Body signInRequest: SignInRequest,
        @Path("acquisitionId") acquisitionId: String,
        @Path("acquisitionNamespace") acquisitionNamespace: String,
        @Header("Authorization") authorizationHeader: String,
        @Header("intuit_offering_info") offeringInfo: String?
    ): ErrorHandlingCall<SignInResponse>

    /**
     * Carries the same challengeToken list shape as RequestSignInChallengeCodeRequest, plus the
     * OAuth2 code request so that a code can be issued on success.
     */
    data class VerifySignInChallengeCodeRequest(
        @SerializedName("challengeToken") val challengeTokens: List<ChallengeToken>,
        @SerializedName("oauth2CodeRequest") val oAuth2CodeRequest: OAuth2CodeRequest,
    )

    data class VerifySignInChallengeCodeResponse(
        @SerializedName("oauth2CodeResponse") val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("authContextId") val authContextId: String?,
    )

    /**
     * This accepted list is limited to post-authentication and reset challenges; no OTP or CAPTCHA
     * challenge is accepted at this step.
     */
    @AcceptedAuthChallenges([
        AuthChallenge.POST_AUTH_CHALLENGES,
        AuthChallenge.CONSENT_7216_TY18,
        AuthChallenge.PASSWORD_RESET,
        AuthChallenge.USERNAME_RESET
    ])
    /**
     * Both headers default to null and are then omitted, unlike evaluateAuth, where Authorization
     * is required.
     */
    @RiskProfilingRequired
    @AuthorizationRequired
    @FlowIdentifierRequired
    @POST("v2/oauth2codes/verify_sign_in_confirmation")
    fun verifySignInChallengeCode(
        @Body verifySignInChallengeCodeRequest: VerifySignInChallengeCodeRequest,
        @Header("intuit_auth_context_id") authContextId: String? = null,
        @Header("Authorization") authorization: String? = null
    ): ErrorHandlingCall<VerifySignInChallengeCodeResponse>

    /**
     * Here policies is non-nullable, unlike the optional list in EvaluateAuthRequest.
     */
    class CheckAuthComplianceRequest(
        @SerializedName("targetAAL")
        val targetAal: Int?,
        @SerializedName("policies")
        val policies: List<Policy>
    )

    /**
     * The server's "compliant" key maps to isCompliant.
     */
    class CheckAuthComplianceResponse(
        @SerializedName("compliant")
        val isCompliant: Boolean
    )

    /**
     * This is the only v1 endpoint here, and it takes no header parameters.
     */
    @RiskProfilingRequired
    @AuthorizationRequired
    @POST("v1/policies/verify_auth")
    fun checkAuthCompliance(
        @Body checkAuthRequest: CheckAuthComplianceRequest
    ): ErrorHandlingCall<CheckAuthComplianceResponse>

    /**
     * The leading slash makes Retrofit resolve this against the base URL's host root, dropping any
     * base path. The operation query is fixed in the URL.
     */
    @RiskProfilingRequired
    @POST("/v2/oauth2codes/uaf_auth?operation=init_auth")
    fun uafAuthInit(
        @Body uafAuthInitRequest: UafAuthRequest,
        @Header("Authorization") basicAuth: String,
    ): ErrorHandlingCall<UafAuthInitResponse>

    /**
     * userIdPseudonym is sent under the "username" key. message carries the payload exchanged in
     * each UAF step.
     */
    class UafAuthRequest(
        @SerializedName("username")
        val userIdPseudonym: String,
        @SerializedName("oauth2CodeRequest")
        val oAuth2CodeRequest: OAuth2CodeRequest,
        @SerializedName("policy")
        val policy: String,
        @SerializedName("message")
        val message: String
    ) {
        // These are body properties with fixed initializers rather than constructor parameters, so
        // every UafAuthRequest serializes the same version and vendor values.
        @SerializedName("version")
        val version: String = "intuit_uaf_1.0"
        @SerializedName("vendor")
        val vendor: String = "nnl"
    }

     /**
      * This response has only version and message; no code or challenge is returned at the init
      * step.
      */
     class UafAuthInitResponse(
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String
     )

    /**
     * Only CAPTCHA is accepted here; the finish step declares no flow-identifier or authorization
     * marker.
     */
    @RiskProfilingRequired
    @AcceptedAuthChallenges([
        AuthChallenge.CAPTCHA,
    ])
    @POST("/v2/oauth2codes/uaf_auth?operation=finish_auth")
    fun uafAuthFinish(
        @Body uafAuthFinishRequest: UafAuthRequest,
        @Header("Authorization") basicAuth: String,
    ): ErrorHandlingCall<UafAuthFinishResponse>

    /**
     * Mirrors the sign-in responses with action and challenges, and adds the UAF version/message
     * pair and optional user details.
     */
    class UafAuthFinishResponse(
        @SerializedName("oauth2CodeResponse")
        val oAuth2CodeResponse: OAuth2CodeResponse?,
        @SerializedName("action")
        val action: String,
        @SerializedName("challenge")
        val challenges: List<ChallengeOption>?,
        @SerializedName("version")
        val version: String,
        @SerializedName("message")
        val message: String,
        @SerializedName("user")
        val user: User?
    ) {
        class User(
            @SerializedName("username")
            val username: String?,
            @SerializedName("usernameAutogenerated")
            val isUsernameAutogenerated: Boolean?
        )
    }

    /**
     * Gson writes java.net.URL values as their string form through its built-in URL adapter.
     */
    class GetHydrationUrlRequest(
        @SerializedName("targetUrl")
        val targetUrl: URL,
        @SerializedName("realmId")
        val realmId: String
    )

    /**
     * The returned URL string is parsed back into java.net.URL when read.
     */
    class GetHydrationUrlResponse(
        @SerializedName("url")
        val url: URL
    )

    @AcceptedAuthChallenges([
        AuthChallenge.CAPTCHA,
    ])
    /**
     * This is the only method in the interface using the time-measuring risk-profiling marker,
     * tagged with the HYDRATION_URL calling context.
     */
    @RiskProfilingRequiredWithTimeMeasurement (riskProfilerCallingContext= RiskProfilerCallingContext.HYDRATION_URL)
    @AuthorizationRequired
    @POST("/v2/oauth2codes/hydration_url")
    fun getHydrationUrl(
        @Body getHydrationUrlRequest: GetHydrationUrlRequest
    ): ErrorHandlingCall<GetHydrationUrlResponse>
}
