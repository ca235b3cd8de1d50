/*
 * Maps the JSON body of the init-authentication call onto the fields inherited from FidoResponse
 * by round-tripping the object's text through Gson.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoResponse;

import org.json.JSONObject;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class AuthenticationInitResponse extends FidoResponse {

    public static AuthenticationInitResponse parse(JSONObject obj) {
        // This blank instance is what gets returned when Gson throws, so parse hands back an empty
        // object rather than null or an exception.
        AuthenticationInitResponse response = new AuthenticationInitResponse();

        try {
            Gson gson = new GsonBuilder().create();
            response = gson.fromJson(obj.toString(), AuthenticationInitResponse.class);
        } catch (Exception e) {
            Logger.getInstance().logError("Error parsing AuthenticationInitResponse: " + e.getMessage());
        }

        return response;
    }
}
