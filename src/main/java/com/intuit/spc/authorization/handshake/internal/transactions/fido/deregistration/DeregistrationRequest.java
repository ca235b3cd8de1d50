/*
 * Request body for FIDO deregistration: the FidoRequest fields plus the handle of the one
 * authenticator to remove.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration;

import com.google.gson.annotations.Expose;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoRequest;

import proguard.annotation.KeepClassMembers;

/**
 * FIDO Deregistration Request
 *
 */
@KeepClassMembers
public class DeregistrationRequest extends FidoRequest {

    @Expose
    private String authenticatorDetail;

    public String getAuthenticatorDetail() {
        return authenticatorDetail;
    }

    public void setAuthenticatorDetail(String authenticatorDetail) {
        this.authenticatorDetail = authenticatorDetail;
    }
}
