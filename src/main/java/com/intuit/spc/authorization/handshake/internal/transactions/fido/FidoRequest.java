package com.intuit.spc.authorization.handshake.internal.transactions.fido;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import proguard.annotation.KeepClassMembers;

/**
 * Body shared by the FIDO registration, authentication and deregistration requests: the
 * authenticator's policy and the FIDO client's UAF message, tagged with the FidoConstants vendor
 * and version.
 */
@KeepClassMembers
public abstract class FidoRequest {

    @Expose
    private String policy;

    @Expose
    private String message;

    @Expose
    private String vendor = FidoConstants.VENDOR;

    @Expose
    private String version = FidoConstants.VERSION;

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] toData() {
        return new Gson().toJson(this).getBytes();
    }
}
