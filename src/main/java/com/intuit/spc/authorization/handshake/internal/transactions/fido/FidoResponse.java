package com.intuit.spc.authorization.handshake.internal.transactions.fido;

import com.google.gson.annotations.Expose;

import proguard.annotation.KeepClassMembers;

/**
 * Body shared by the identity server's FIDO answers: the UAF message that the FIDO client
 * processes next.
 */
@KeepClassMembers
public class FidoResponse {

    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
