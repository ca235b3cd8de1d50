/*
 * Declares the Retrofit endpoints for OAuth2 client activation, bearer token requests and token
 * revocation. Each one is a form-encoded POST whose result comes back wrapped in
 * ErrorHandlingCall. The nested classes are the Gson shapes that the responses decode into. Both
 * token requests post to the same bearer path and differ only in the fields they send and the
 * response type they expect.
 */
package com.intuit.spc.authorization.handshake.internal.http.services

import com.google.gson.annotations.SerializedName
import com.intuit.spc.authorization.handshake.internal.http.ErrorHandlingCall
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST

internal interface AuthorizationService {

    /**
     * Both fields are marked encoded, so Retrofit sends the values as given without
     * percent-encoding them, and callers must pass them already encoded.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/clients")
    fun activateClient(
        @Field(value = "x_app_token", encoded = true) appToken: String,
        @Field(value = "x_client_context", encoded = true) clientContext: String
    ): ErrorHandlingCall<ActivateClientResponse>

    /**
     * Kotlin defaults set grantType to authorization_code and the two realm fields to null, and
     * Retrofit leaves a null field out of the form body entirely.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun requestAccessTokenWithAuthorizationCode(
        @Header("Authorization") clientAuthorization: String,
        @Field(value = "code", encoded = true) authorizationCode: String,
        @Field(value = "redirect_uri", encoded = true) redirectUri: String,
        @Field(value = "grant_type", encoded = true) grantType: String = "authorization_code",
        @Field(value = "x_realm_id", encoded = true) realmId: String? = null,
        @Field(value = "x_user_context_realm_id", encoded = true) contextRealmId: String? = null
    ): ErrorHandlingCall<AccessAndRefreshTokenResponse>

    @FormUrlEncoded
    @POST("oauth2/v1/tokens/bearer")
    fun requestAccessTokenWithClientCredentials(
        @Header("Authorization") clientAuthorization: String,
        @Field(value = "grant_type", encoded = true) grantType: String = "client_credentials"
    ): ErrorHandlingCall<AccessTokenResponse>

    /**
     * Unlike the other calls, token is not marked encoded, so Retrofit percent-encodes it itself.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/tokens/revoke")
    fun revokeToken(
        @Header("Authorization") clientAuthorization: String,
        @Field("token") token: String
    ): ErrorHandlingCall<Unit>

    class ActivateClientResponse(
        @SerializedName("client_id") val clientId: String,
        @SerializedName("client_secret") val clientSecret: String
    )

    /**
     * Refresh token, its lifetime and scope are nullable, so callers must handle a response that
     * lacks them.
     */
    class AccessAndRefreshTokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("token_type") val tokenType: String,
        @SerializedName("expires_in") val expiresIn: Long,
        @SerializedName("refresh_token") val refreshToken: String?,
        @SerializedName("x_refresh_token_expires_in") val refreshTokenExpiresIn: Long?,
        @SerializedName("scope") val scope: String?
    )

    /**
     * Shape for the client-credentials grant, which declares no refresh token or scope.
     */
    class AccessTokenResponse(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("token_type") val tokenType: String,
        @SerializedName("expires_in") val expiresIn: Long
    )

}
