/*
 * Maps the server's JSON reply to a deregistration call onto a DeregistrationResponse using Gson,
 * and logs parse failures instead of throwing them.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoResponse;

import org.json.JSONObject;

import proguard.annotation.KeepClassMembers;

/**
 * FIDO Deregistration Response
 *
 */
@KeepClassMembers
public class DeregistrationResponse extends FidoResponse {
    public static DeregistrationResponse parse(JSONObject jsonObject) {
        DeregistrationResponse deregistrationResponse = new DeregistrationResponse();
        try {
            Gson gson = new GsonBuilder().create();
            // The JSONObject is serialized back to text for Gson. If that step or the mapping
            // throws, including on a null argument, the empty instance made above is returned, so
            // a failed parse gives an empty object, not null.
            deregistrationResponse = gson.fromJson(jsonObject.toString(), DeregistrationResponse.class);
        } catch (Exception e) {
            Logger.getInstance().logError("Error parsing DeregistrationResponse: " + e.getMessage());
        }

        return deregistrationResponse;
    }
}
