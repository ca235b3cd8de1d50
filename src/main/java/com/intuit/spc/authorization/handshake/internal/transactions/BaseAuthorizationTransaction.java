package com.intuit.spc.authorization.handshake.internal.transactions;

import android.content.Context;
import android.util.Base64;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.security.SecureData;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Base of the old transactions: a transaction builds its request by hand from a server's base URL
 * (generateRequest), the task sends it (HttpClient.sendHttpRequest) and hands the response back
 * (handleResponse), which throws for a failed call and keeps what the caller reads.
 */
public abstract class BaseAuthorizationTransaction {
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String ACCEPT_HEADER = "Accept";

    private final AuthorizationClient authorizationClient;

    protected BaseAuthorizationTransaction(AuthorizationClient authorizationClient) {
        this.authorizationClient = authorizationClient;
    }

    public abstract HttpClient.Request generateRequest(URL baseUrl) throws Exception;

    public abstract void handleResponse(HttpClient.Response response) throws Exception;

    public AuthorizationClient getAuthorizationClient() {
        return authorizationClient;
    }

    public Context getAndroidContext() {
        return authorizationClient.getContext();
    }

    public SecureData getSecureData() {
        return authorizationClient.getSecureData();
    }

    /**
     * Throws for a call that got no answer; subclasses add their checks of the status.
     */
    protected void validateResponse(HttpClient.Response response) throws NetworkCommunicationException {
        if (response.getError() != null) {
            throw NetworkCommunicationException.createHttpException(response.getStatusCode(),
                    response.getError().getMessage(), response.getError(), getAndroidContext());
        }
    }

    /**
     * Throws the failure of a call that got no answer or an error status, with the server's
     * description when its body has one.
     */
    protected void handleResponseError(HttpClient.Response response) throws NetworkCommunicationException {
        validateResponse(response);
        String message = response.getContentText();
        try {
            org.json.JSONObject body = new org.json.JSONObject(message);
            message = body.optString("responseMessage", body.optString("error_description", body.optString("error", message)));
        } catch (org.json.JSONException e) {
            // not JSON: the body itself is the description
        }
        Logger.getInstance().logError(getClass().getSimpleName() + ": HTTP " + response.getStatusCode() + " " + message);
        throw NetworkCommunicationException.createHttpException(response.getStatusCode(), message, getAndroidContext());
    }

    protected static boolean isContentTypeJsonUtf8(String contentType) {
        if (contentType == null) {
            return false;
        }
        String type = contentType.toLowerCase();
        return type.startsWith("application/json") && (!type.contains("charset=") || type.contains("charset=utf-8"));
    }

    protected void validateResponseContentTypeIsJsonUtf8(HttpClient.Response.Headers headers) throws NetworkCommunicationException {
        String contentType = headers == null ? null : headers.getHeaderValue(CONTENT_TYPE_HEADER);
        if (!isContentTypeJsonUtf8(contentType)) {
            Logger.getInstance().logError(getClass().getSimpleName() + ": unexpected content type " + contentType);
            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }
    }

    protected void validateResponseContent(HttpClient.Response.Headers headers, byte[] content) throws NetworkCommunicationException {
        if (content == null || content.length == 0) {
            Logger.getInstance().logError(getClass().getSimpleName() + ": empty response content");
            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }
    }

    /**
     * "Basic" header of the activated client's id and secret.
     */
    protected String getClientBasicAuthorizationHeader() {
        String credentials = getSecureData().getClientId() + ":" + getSecureData().getClientSecret();
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Adds the signed-in user's bearer header.
     */
    protected void addWebRequestAuthorizationHeaders(Map<String, String> headers) throws IntuitAuthorizationException {
        headers.putAll(authorizationClient.getWebRequestAuthorizationHeaders());
    }
}
