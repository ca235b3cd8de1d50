/*
 * Holds the JSON body for a sign-in challenge-code verification: a list of challenge tokens and an
 * OAuth2 code request. The transaction fills both, then calls toData to get the bytes it posts.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode;

import com.google.gson.Gson;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import java.util.List;

import proguard.annotation.KeepClassMembers;

/**
 * ProGuard keeps these members in place, so the JSON keys that Gson takes from the field names do
 * not change.
 */
@KeepClassMembers
public class VerifyChallengeCodeRequest {

    private List<ChallengeToken> challengeToken;

    private OAuth2CodeRequest oauth2CodeRequest;

    public VerifyChallengeCodeRequest() {
    }

    public OAuth2CodeRequest getOAuth2CodeRequest() {
        return oauth2CodeRequest;
    }

    public void setOAuth2CodeRequest(OAuth2CodeRequest oauth2CodeRequest) {
        this.oauth2CodeRequest = oauth2CodeRequest;
    }

    public void setChallengeToken(List<ChallengeToken> challengeToken) {
        this.challengeToken = challengeToken;
    }

    public List<ChallengeToken> getChallengeToken() {
        return challengeToken;
    }

    public byte[] toData() {
        // Gson uses the field names challengeToken and oauth2CodeRequest as keys and leaves null
        // fields out. getBytes encodes with the platform default charset.
        return new Gson().toJson(this)
                .getBytes();
    }

}
