/*
 * Parses an identity server error body once, in the constructor, and then exposes its code, its
 * message and the operation context it was read for. The body is decoded as UTF-8. Null content
 * becomes an empty string, which is not a JSON object and so takes the non-JSON path.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.dataobjects;

import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * An identity server's error body: {"responseCode": ..., "responseMessage": ...}, read for the call
 * named by its operation context. A body that isn't JSON leaves both null, unless the caller
 * requires JSON (then it throws IllegalArgumentException).
 */
public class IUSResponse {
    public static final String KEY_RESPONSE_CODE = "responseCode";
    public static final String KEY_RESPONSE_MESSAGE = "responseMessage";

    private final IdentityServerException.IdentityServerErrorOperationContext errorOperationContext;
    private String responseCode;
    private String responseMessage;

    public IUSResponse(byte[] content, IdentityServerException.IdentityServerErrorOperationContext errorOperationContext,
                       boolean requireJson) {
        this.errorOperationContext = errorOperationContext;
        String text = content == null ? "" : new String(content, StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(text);
            // optString turns a non-string value into its text, so {"responseCode": 1001} gives
            // "1001". A missing key falls back to null.
            responseCode = json.optString(KEY_RESPONSE_CODE, null);
            responseMessage = json.optString(KEY_RESPONSE_MESSAGE, null);
        } catch (JSONException e) {
            // A body that is not a JSON object, for example an array or plain text, ends up here.
            // With requireJson, the JSONException is kept as the cause. Otherwise the raw body is
            // only logged and both fields stay null.
            if (requireJson) {
                throw new IllegalArgumentException(errorOperationContext + ": error body is not JSON", e);
            }
            Logger.getInstance().logError(errorOperationContext + ": error body is not JSON: " + text);
        }
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public IdentityServerException.IdentityServerErrorOperationContext getErrorOperationContext() {
        return errorOperationContext;
    }
}
