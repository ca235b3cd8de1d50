/*
 * Turns the JSON body of a successful finish-authentication call into a plain holder of action,
 * risk level, password-reset flag, OAuth2 code response, message, version and challenge options.
 * parse fills a fresh instance one key at a time, so an absent key leaves its field at the
 * default: null, false or an empty list. A JSONException stops filling at the failing key and is
 * logged, and the partly filled instance is still returned rather than null.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;
import com.intuit.spc.authorization.handshake.internal.transactions.signinviaaccess.OAuth2CodeResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public class AuthenticationFinishResponse {
    private static final String KEY_ACTION = "action";
    private static final String KEY_RISK_LEVEL = "riskLevel";
    private static final String KEY_UPDATE_PASSWORD_REQUIRED = "passwordResetRequired";
    private static final String KEY_CHALLENGE_OPTIONS = "challenge";
    private static final String KEY_OAUTH2CODE_RESPONSE = "oauth2CodeResponse";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_VERSION = "version";

    private OAuth2CodeResponse oAuth2CodeResponse;
    private String action;
    private String riskLevel;
    private boolean updatePasswordRequired;
    /**
     * Starts empty rather than null, so callers can iterate it when the body has no challenge
     * array. The getter hands out this same list, so a caller's changes show up here.
     */
    private List<ChallengeOption> challengeOptions = new ArrayList<>();
    private String message;
    private String version;

    public static AuthenticationFinishResponse parse(JSONObject obj) {
        AuthenticationFinishResponse response = new AuthenticationFinishResponse();

        try {
            if (obj.has(KEY_ACTION)) {
                response.action = obj.getString(KEY_ACTION);
            }

            // optBoolean yields false when the value cannot be read as a boolean, so a malformed
            // flag counts as no reset required instead of raising an exception.
            if (obj.has(KEY_UPDATE_PASSWORD_REQUIRED)) {
                response.updatePasswordRequired =
                        obj.optBoolean(KEY_UPDATE_PASSWORD_REQUIRED);
            }

            if (obj.has(KEY_RISK_LEVEL)) {
                response.riskLevel = obj.getString(KEY_RISK_LEVEL);
            }

            // getJSONObject throws when this key holds something other than an object. The catch
            // below then ends parsing, and message, version and the challenge list stay unset.
            if (obj.has(KEY_OAUTH2CODE_RESPONSE)) {
                response.oAuth2CodeResponse = new OAuth2CodeResponse(
                        obj.getJSONObject(KEY_OAUTH2CODE_RESPONSE));
            }

            if (obj.has(KEY_MESSAGE)) {
                response.message = obj.getString(KEY_MESSAGE);
            }

            if (obj.has(KEY_VERSION)) {
                response.version = obj.getString(KEY_VERSION);
            }

            // optJSONArray returns null when the key is missing or is not an array, which skips
            // the loop instead of throwing.
            JSONArray optionsArray = obj.optJSONArray(KEY_CHALLENGE_OPTIONS);
            if (optionsArray != null) {
                Gson gson = new GsonBuilder().create();
                for (int i = 0; i < optionsArray.length(); i++) {
                    // Each element is written back to JSON text and read by Gson into a
                    // ChallengeOption. An element that maps to null, such as a JSON null, is
                    // dropped, so the list can be shorter than the array.
                    ChallengeOption challengeOption =
                            gson.fromJson(optionsArray.get(i).toString(), ChallengeOption.class);
                    if (challengeOption != null) {
                        response.challengeOptions.add(challengeOption);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.getInstance().logError("Failed to parse server response! Exception:" + e.toString());
        }

        return response;
    }

    public OAuth2CodeResponse getoAuth2CodeResponse() {
        return oAuth2CodeResponse;
    }

    public String getAction() {
        return this.action;
    }

    public String getRiskLevel() {
        return this.riskLevel;
    }

    public List<ChallengeOption> getChallengeOptions() {
        return challengeOptions;
    }

    public boolean isUpdatePasswordRequired() {
        return updatePasswordRequired;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
