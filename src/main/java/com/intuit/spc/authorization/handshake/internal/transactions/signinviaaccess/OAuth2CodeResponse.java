package com.intuit.spc.authorization.handshake.internal.transactions.signinviaaccess;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The access server's answer that carries an authorization code: {"code": ..., "error": ...}, the
 * error reading "success" when the code was issued.
 */
public class OAuth2CodeResponse {
    @SerializedName("code")
    private String code;

    @SerializedName("error")
    private String error;

    public OAuth2CodeResponse(byte[] content) {
        OAuth2CodeResponse parsed = new Gson().fromJson(new String(content, StandardCharsets.UTF_8), OAuth2CodeResponse.class);
        if (parsed != null) {
            code = parsed.code;
            error = parsed.error;
        }
    }

    public OAuth2CodeResponse(JSONObject json) {
        this(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
