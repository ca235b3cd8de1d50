package com.intuit.spc.authorization.handshake.internal.http.data.ius

import com.google.gson.annotations.SerializedName

/**
 * Asks the access server for an OAuth2 authorization code for this client.
 */
class OAuth2CodeRequest(
    @SerializedName("clientId") var clientId: String? = null,
    @SerializedName("scope") var scopes: Array<String>? = null,
    @SerializedName("redirectUri") var redirectUri: String? = null,
    @SerializedName("state") var state: String? = null
)
