/*
 * Holds the server's reply to the registration init step, adding a username to what FidoResponse
 * defines, and builds it from JSON with Gson.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.registration;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.FidoResponse;

import org.json.JSONObject;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class RegistrationInitResponse extends FidoResponse {

    /**
     * The Gson built in parse does not enable Expose-only exclusion, so this annotation does not
     * limit that parse.
     */
    @Expose
    private String username;

    /**
     * Errors do not propagate: a failed parse is logged and a blank instance with a null username
     * is returned, so callers must check fields rather than catch exceptions.
     */
    public static RegistrationInitResponse parse(JSONObject jsonObject){
        RegistrationInitResponse registrationInitResponse = new RegistrationInitResponse();
        try{
            registrationInitResponse = new GsonBuilder().create().fromJson(jsonObject.toString(),
                    RegistrationInitResponse.class);
        } catch (Exception e){
            Logger.getInstance().logError("Error parsing RegistrationInitResponse: "+e.getMessage());
        }
        return registrationInitResponse;
    }

    public String getUsername(){
        return this.username;
    }

    public void setUsername(String username){
        this.username = username;
    }
}
