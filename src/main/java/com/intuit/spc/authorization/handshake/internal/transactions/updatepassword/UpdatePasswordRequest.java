/*
 * Holds the fields of the forced password update call and turns them into a JSON body with Gson,
 * which names each key after its field; the keep annotation stops those field names from being
 * renamed.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.updatepassword;

import com.google.gson.Gson;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import proguard.annotation.KeepClassMembers;

/**
 * This class represents the request data model for Forced Update Password.
 *
 */
@KeepClassMembers
public class UpdatePasswordRequest {

    private String password;

    private String flow;

    private ChallengeToken challengeToken;

    private OAuth2CodeRequest oauth2CodeRequest;

    /**
     * Password starts empty and flow defaults to sign-in, so both keys appear in the JSON even
     * when their setters are never called.
     */
    public UpdatePasswordRequest(){
        this.password = "";
        this.flow = "sign-in";
    }

    public void setPassword(String password){ this.password = password; }

    public void setFlow(String flow){ this.flow = flow; }

    public void setChallengeToken(ChallengeToken challengeToken){
        this.challengeToken = challengeToken;
    }

    public OAuth2CodeRequest getOauth2CodeRequest() {
        return oauth2CodeRequest;
    }

    public void setOauth2CodeRequest(OAuth2CodeRequest oauth2CodeRequest) {
        this.oauth2CodeRequest = oauth2CodeRequest;
    }

    /**
     * Construct a web request from this object.
     *
     * @return bytes of json string
     */
    public byte[] toData() {
        // Gson skips null fields by default, so challengeToken and oauth2CodeRequest are left out
        // of the body until they are set. getBytes uses the platform default charset.
        String updatePasswordJson = new Gson().toJson(this);
        return updatePasswordJson.getBytes();
    }
}
