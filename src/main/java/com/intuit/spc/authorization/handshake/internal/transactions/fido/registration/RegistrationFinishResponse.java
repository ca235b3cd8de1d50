/*
 * Reply to the FIDO registration finish call. It adds the registration handle and a captcha flag
 * to the init reply's fields and is parsed from JSON with Gson.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.registration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.intuit.spc.authorization.handshake.internal.Logger;

import org.json.JSONObject;

import proguard.annotation.KeepClassMembers;

/**
 * FIDO Registration Finish Response
 *
 */
@KeepClassMembers
public class RegistrationFinishResponse extends RegistrationInitResponse {

    @Expose
    private String authenticatorDetail;  // Registration handle of the registered authenticator

    private boolean isCaptchaRequired = false;

    public static RegistrationFinishResponse parse(JSONObject jsonObject) {
        RegistrationFinishResponse registrationFinishResponse = new RegistrationFinishResponse();
        try {
            Gson gson = new GsonBuilder().create();
            // If this or the serialization of the argument throws, including on a null JSONObject,
            // the empty instance built above is returned instead of null.
            registrationFinishResponse = gson.fromJson(jsonObject.toString(), RegistrationFinishResponse.class);
        } catch (Exception e) {
            Logger.getInstance().logError("Error parsing RegistrationFinishResponse: " + e.getMessage());
        }
        return registrationFinishResponse;
    }

    public String getAuthenticatorDetail() { return authenticatorDetail; }

    public boolean isCaptchaRequired() {
        return isCaptchaRequired;
    }

    public void setCaptchaRequired(boolean captchaRequired) {
        isCaptchaRequired = captchaRequired;
    }

}
