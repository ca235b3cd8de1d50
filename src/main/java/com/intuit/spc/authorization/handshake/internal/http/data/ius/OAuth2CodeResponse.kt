package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

/**
 * The authorization code the access server issued, with the scopes it covers.
 */
class OAuth2CodeResponse(
    @SerializedName("code") val authorizationCode: String?,
    @SerializedName("scope") val scope: String?
)
