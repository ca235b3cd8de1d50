package com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication;

import com.google.gson.annotations.Expose;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoRequest;

import proguard.annotation.KeepClassMembers;

/**
 * Request body of the init and finish steps of FIDO authentication: beside the policy and message,
 * the user's pseudonym and the OAuth2 code asked for on success.
 */
@KeepClassMembers
public class AuthenticationRequest extends FidoRequest {

    @Expose
    private String username;

    @Expose
    private OAuth2CodeRequest oauth2CodeRequest;

    public void setUsername(String username) {
        this.username = username;
    }

    public OAuth2CodeRequest getOauth2CodeRequest() {
        return oauth2CodeRequest;
    }

    public void setOauth2CodeRequest(OAuth2CodeRequest oauth2CodeRequest) {
        this.oauth2CodeRequest = oauth2CodeRequest;
    }
}
