/*
 * Checks whether a username is taken by sending an authenticated GET for the user and reading the
 * answer from the status code, the error type in the body and a captcha header. Callers set the
 * token, namespace, user ID and optional captcha token, build the request with generateRequest,
 * send it, then pass the reply to handleResponse. That method sets the captcha flag and the
 * tri-state availability that callers read back, or throws when neither could be settled. A reply
 * that asks for a captcha is not an error, so the caller can retry with a captcha token set.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.checkusernameavailability;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * A transaction for checking if a username is available or not. The access token passed in is
 * sent as a bearer token with the request.
 * */
public class CheckUsernameAvailabilityTransaction extends BaseAuthorizationWithRiskProfilingTransaction {

    /**
     * Passed into the response parser so that server errors carry the context of the operation
     * that failed.
     */
    private IdentityServerException.IdentityServerErrorOperationContext errorOperationContext;
    private String mAccessToken;
    private String mNamespaceId;
    private String mUserId;
    private String mCaptchaToken;
    /**
     * Stays null until a response decides it, and also stays null when the reply asks for a
     * captcha or signals an error.
     */
    private Boolean mUsernameAvailable;
    private boolean mCaptchaRequired = false;

    public CheckUsernameAvailabilityTransaction(
        final AuthorizationClient authorizationClient,
        final @NonNull String riskProfilingSessionId,
        final String riskProfilingErrorContext,
        final @NonNull String accessToken,
        final String namespaceId,
        final @NonNull String userId) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
        setAccessToken(accessToken);
        setNamespaceId(namespaceId);
        setUserId(userId);
    }

    public void setErrorOperationContext(IdentityServerException.IdentityServerErrorOperationContext errorOperationContext) {
        this.errorOperationContext = errorOperationContext;
    }

    public void setCaptchaToken(String captchaToken) {
        mCaptchaToken = captchaToken;
    }

    /**
     * Returns the boxed value, so callers must treat null as "not determined" and not unbox it
     * blindly.
     */
    public Boolean isUsernameAvailable() {
        return mUsernameAvailable;
    }

    public boolean isCaptchaRequired() {
        return mCaptchaRequired;
    }

    @Override
    public HttpClient.Request generateRequest(final URL accessServerUrl) throws MalformedURLException, JSONException, UnsupportedEncodingException {
        final URL url = new URL(accessServerUrl.toString() + "v1/users/me" + "?username=" +
            URLEncoder.encode(mUserId, "utf-8") + "&fields=none");

        // headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put("Content-Type", "application/json");
        headers.put("intuit_offeringId", getAuthorizationClient().getOfferingId());
        // Tells the server this client can handle a captcha challenge, so it may answer with the
        // captcha header instead of a result.
        headers.put("intuit_accept_authchallenge", "captcha");
        // The namespace and captcha headers are sent only when non-null and non-empty. A blank
        // captcha token is left out.
        if (CommonUtil.notNullOrEmpty(mNamespaceId)) {
            headers.put("namespace_id", mNamespaceId);
        }
        if (CommonUtil.notNullOrEmpty(mCaptchaToken)) {
            headers.put("intuit_captcha_response", mCaptchaToken);
        }
        // Added last, so any risk-profiling header with the same name replaces one set above.
        headers.putAll(getRiskProfilingHeaders());

        final HttpClient.Request request = new HttpClient.Request("CheckUsernameAvailability", url,
            HttpClient.Request.Method.GET, headers, null);
        return request;
    }

    @Override
    public void handleResponse(HttpClient.Response response) throws NetworkCommunicationException {
        // Read before availability is worked out, because a 200 reply that asks for a captcha must
        // not count as "taken".
        mCaptchaRequired = isCaptchaRequired(response);
        final IUSResponse responseContent = new IUSResponse(response.getContent(), errorOperationContext, false);
        final IdentityServerException.IdentityServerErrorType errorType = IdentityServerException.IdentityServerErrorType.parse(responseContent.getResponseCode());

        // A 499 with a user-not-found error gives true, a 200 without a captcha request gives
        // false, and anything else gives null.
        mUsernameAvailable = userAvailable(response, errorType);

        //If availability is unknown and captcha is not required, we must have had an error.
        if (mUsernameAvailable == null && !mCaptchaRequired) {
            // Errors the server classifies surface as identity-server exceptions. Only UNKNOWN
            // falls through to the generic handling below.
            if (isKnownIdentityServerErrorType(errorType)) {
                throw IdentityServerException.createIdentityServerException(
                    response.getStatusCode(),
                    this.getAndroidContext(),
                    responseContent);
            }
            // Any exception from the base error handling is rewrapped as a network exception that
            // keeps the status code and the cause.
            try {
                super.handleResponseError(response);
            } catch (Exception e) {
                throw NetworkCommunicationException.createHttpException(
                    response.getStatusCode(), e.getLocalizedMessage(), e, getAndroidContext());
            }
        }
    }

    private boolean isCaptchaRequired(HttpClient.Response response) {
        // A reply without headers counts as no captcha required.
        final String captchaRequired = response.getHeaders() != null ? response.getHeaders().getHeaderValue("intuit_captcha_required") : null;
        // Case-insensitive, so "TRUE" also counts. Any other value, or a missing header, counts as
        // false.
        return "true".equalsIgnoreCase(captchaRequired);
    }

    private Boolean userAvailable(final HttpClient.Response response, final IdentityServerException.IdentityServerErrorType errorType) {
        Boolean available = null;

        //A 499 status with USER_NOT_FOUND means no user has the requested username
        if (response.getStatusCode() == 499 &&
            IdentityServerException.IdentityServerErrorType.USER_NOT_FOUND.equals(errorType)) {
            available = true;
            Logger.getInstance().logDebug("username available");
        }
        else if (response.getStatusCode() == 200 && !isCaptchaRequired(response)) {
            available = false;
            Logger.getInstance().logDebug("username not available!");
        }
        return available;
    }

    private boolean isKnownIdentityServerErrorType(IdentityServerException.IdentityServerErrorType errorType) {
        return !IdentityServerException.IdentityServerErrorType.UNKNOWN.equals(errorType);
    }

    public void setNamespaceId(String namespaceId) {
        mNamespaceId = namespaceId;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
