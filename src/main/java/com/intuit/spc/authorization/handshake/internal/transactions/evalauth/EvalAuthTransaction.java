/*
 * Makes the evaluate-authorization call that asks the server for an OAuth2 code, possibly
 * requiring a challenge first. generateRequest builds a POST with the client ID, scopes, target
 * AAL, policy names, auth headers, risk-profiling headers and an optional captcha token.
 * handleResponse first rejects any non-200 reply with an error built from the body's response code
 * and message, then parses the body into the response that getEvalAuthResponse exposes.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.evalauth;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvalAuthTransaction extends BaseAuthorizationWithRiskProfilingTransaction {
    /** The target AAL for the evaluate auth transaction **/
    private Integer targetAAL;

    /** Names of pre-configured policies to invoke **/
    private List<String> policyNames;

    public EvalAuthResponse.Response getEvalAuthResponse() {
        return evalAuthResponse;
    }

    /**
     * Null until handleResponse has parsed a successful reply.
     */
    private EvalAuthResponse.Response evalAuthResponse;
    private String captchaToken;

    private EvalAuthTransaction(
        final AuthorizationClient authorizationClient,
        final @NonNull String riskProfilingSessionId,
        final String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public static EvalAuthTransaction newInstance(
        final AuthorizationClientInternal authorizationClient,
        final @NonNull String riskProfilingSessionId,
        final String riskProfilingErrorContext) {

        // The argument must also be an AuthorizationClient, or this cast throws
        // ClassCastException.
        return new EvalAuthTransaction((AuthorizationClient) authorizationClient, riskProfilingSessionId,
            riskProfilingErrorContext);
    }

    public void setTargetAAL(Integer targetAal) {
        targetAAL = targetAal;
    }

    public void setPolicyNames(List<String> policyNames) {
        this.policyNames = policyNames;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }

    @Override
    public void handleResponse(final HttpClient.Response response) throws IntuitAuthorizationException, UnsupportedEncodingException, JSONException {
        // Runs first so that error bodies are never handed to the response parser.
        validateResponse(response);
        try {
            evalAuthResponse = new com.intuit.spc.authorization.handshake.internal.transactions.evalauth.EvalAuthResponse(response.getContent()).getResponse();
        } catch (Exception e) {
            final String message = String.format("Unexpected response content received: '%s'.", response.getContentText());
            Logger.getInstance().logError(message);
            // The logged message contains the raw body, but the thrown exception does not.
            throw NetworkCommunicationException.createUnexpectedContentException(this.getAndroidContext());
        }
    }

    @Override
    protected void validateResponse(final HttpClient.Response response) throws NetworkCommunicationException {
        super.validateResponse(response);

        //Successful request returns a status code of 200.
        if (response.getStatusCode() == 200) {
            return;
        }

        // Kept outside the try, so a body that fails partway through parsing still yields a
        // message starting with whatever code was read, or just " / ".
        String responseCode = "";
        final String message;
        try {
            final String text = new String(response.getContent(), "UTF8");
            final JSONObject object = new JSONObject(text);
            // optString gives "" for missing keys. A body
            // {"responseCode":"C","responseMessage":"M"} yields the message "C / M".
            responseCode = object.optString("responseCode");
            message = object.optString("responseMessage");
        }
        catch (Exception e) {
            throw NetworkCommunicationException.createHttpException(response.getStatusCode(), responseCode + " / ", getAndroidContext());
        }
        throw NetworkCommunicationException.createHttpException(response.getStatusCode(), responseCode + " / " +  message, getAndroidContext());
    }

    @Override
    public HttpClient.Request generateRequest(final URL accessServerUrl) throws MalformedURLException, UnsupportedEncodingException, IntuitAuthorizationException {
        // create oauth2 code
        { // request
            final OAuth2CodeRequest request = new OAuth2CodeRequest();

            request.setClientId(getSecureData().getClientId());
            final Collection<String> scopes = getAuthorizationClient().getScopes();
            if (scopes != null && scopes.size() > 0) {
                // Scopes are set only when the client has at least one. Otherwise the request
                // leaves them unset.
                request.setScopes(scopes.toArray(new String[scopes.size()]));
            }

            final URL url = new URL(accessServerUrl.toString() + "v2/oauth2codes/evaluate_auth");
            // This map is added to below, so the authorization headers must come back as a mutable
            // map.
            Map<String, String> headers = getAuthorizationClient().checkAuthorization().getWebRequestAuthorizationHeaders();

            headers.put("Content-Type", "application/json");
            // Only a null token is left out. An empty string is still sent as the captcha header.
            if (captchaToken != null) {
                headers.put("intuit_captcha_response", captchaToken);
            }

            // Lists the challenge types this client can handle. The server may only answer with
            // challenges from this set.
            headers.put("intuit_accept_authchallenge", "sms_otp voice_otp password collect_password collect_recovery_phone collect_confirm_recovery_phone captcha care");

            // Added last, so risk-profiling headers replace any earlier header with the same name.
            headers.putAll(getRiskProfilingHeaders());

            final byte[] body = new EvalAuthRequest(targetAAL, policyNames, request).toData();
            return new HttpClient.Request("EvalAuth", url, HttpClient.Request.Method.POST, headers, body);
        }
    }
}
