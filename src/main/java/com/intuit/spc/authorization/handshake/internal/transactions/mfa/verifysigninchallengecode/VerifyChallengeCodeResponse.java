package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;

/**
 * The authorization code part of verify_sign_in_confirmation's answer ("oauth2CodeResponse":
 * {"code", "error"}): the error reads SUCCESS when the code was accepted.
 */
public class VerifyChallengeCodeResponse {
    private static class CodeResponse {
        @SerializedName("code")
        String code;
        @SerializedName("error")
        String error;
    }

    private static class Body {
        @SerializedName("oauth2CodeResponse")
        CodeResponse oauth2CodeResponse;
    }

    private final CodeResponse codeResponse;

    public VerifyChallengeCodeResponse(byte[] content) {
        Body body = new Gson().fromJson(new String(content, StandardCharsets.UTF_8), Body.class);
        codeResponse = body == null || body.oauth2CodeResponse == null ? new CodeResponse() : body.oauth2CodeResponse;
    }

    public String getCode() {
        return codeResponse.code;
    }

    /** Empty when the answer has no error field. */
    public String getError() {
        return codeResponse.error == null ? "" : codeResponse.error;
    }
}
