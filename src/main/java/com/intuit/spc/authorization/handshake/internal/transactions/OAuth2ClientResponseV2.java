package com.intuit.spc.authorization.handshake.internal.transactions;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The access server's v2 answer to a sign-in step: its action ("PASS" or "CHALLENGE") and the
 * challenge options that the action asks for.
 */
public class OAuth2ClientResponseV2 {
    private static class Body {
        @SerializedName("action")
        String action;
        @SerializedName("challenge")
        List<ChallengeOption> challenge;
    }

    private final Body body;

    public OAuth2ClientResponseV2(byte[] content) {
        Body parsed = new Gson().fromJson(new String(content, StandardCharsets.UTF_8), Body.class);
        body = parsed == null ? new Body() : parsed;
    }

    public String getAction() {
        return body.action;
    }

    public List<ChallengeOption> getChallengeOptions() {
        return body.challenge == null ? new ArrayList<>() : body.challenge;
    }
}
