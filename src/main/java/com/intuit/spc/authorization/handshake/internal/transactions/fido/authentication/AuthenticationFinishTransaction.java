/*
 * Builds and handles the finish step of FIDO authentication: a bearer-authenticated JSON POST
 * carrying the authenticator's request message, then parsing of the server's answer. Callers set
 * the access token, authenticator type and request message, and optionally scopes and a captcha
 * token, before generateRequest, which assembles the request only from those fields and the secure
 * data. handleSpecificMFATransactionResponse then either throws an identity-server exception or
 * stores the parsed AuthenticationFinishResponse for the getter.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationFinishTransaction extends BaseMFATransaction {
    private FidoAuthenticatorType authenticatorType;
    /**
     * Message produced by the authenticator adapter from the init reply; it is sent as the message
     * field of the body.
     */
    private String requestMessage;
    private String accessToken;
    private String[] scopes;
    private String captchaToken;
    private AuthenticationFinishResponse authenticationFinishResponse;
    private Map<String, String> offerringInfo;

    public AuthenticationFinishTransaction(
            AuthorizationClient authorizationClient,
            @NonNull String riskProfilingSessionId,
            String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public void setAuthenticatorType(FidoAuthenticatorType authenticatorType) {
        this.authenticatorType = authenticatorType;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setScopes(String[] scopes) {
        this.scopes = scopes;
    }

    public void setCaptchaToken(String captchaToken) { this.captchaToken = captchaToken; }

    public void setOfferringInfo(Map<String, String> offerringInfo) {
        this.offerringInfo = offerringInfo;
    }

    public AuthenticationFinishResponse getAuthenticationFinishResponse() {
        return authenticationFinishResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL authorizationServerBaseUrl) throws IntuitAuthorizationException, MalformedURLException, JSONException, UnsupportedEncodingException {
        // The path is appended to the base URL text as it stands, so the base must end with a
        // slash. A base ending in "/api/" gives
        // ".../api/v2/oauth2codes/uaf_auth?operation=finish_auth", while one ending in "/api"
        // would fuse into ".../apiv2/...".
        URL requestUrl = new URL(authorizationServerBaseUrl.toString() + "v2/oauth2codes/uaf_auth?operation=finish_auth");

        Map<String, String> httpHeaders = new HashMap<>();
        // A null access token is not rejected here and would be sent as the text "Bearer null".
        httpHeaders.put(AUTHORIZATION_HEADER, "Bearer " + accessToken);
        httpHeaders.put(CONTENT_TYPE_HEADER, "application/json");
        httpHeaders.put(ACCEPT_HEADER, "application/json");
        // Advertises the challenge kinds this client accepts, which can come back in the challenge
        // array that AuthenticationFinishResponse parses.
        httpHeaders.put(INTUIT_ACCEPT_AUTHCHALLENGE_HEADER, "sms_otp voice_otp email_otp idp totp sms_oow captcha care");

        // The captcha header is added only when a token was set; otherwise it is absent from the
        // request.
        if (captchaToken != null) {
            httpHeaders.put(INTUIT_CAPTCHA_RESPONSE_HEADER, captchaToken);
        }

        addWebRequestAuthorizationHeaders(httpHeaders);
        addRiskProfilingHeaders(httpHeaders);

        AuthenticationRequest authenticationRequest = new AuthenticationRequest();
        // authenticatorType must be set before this call, because its policy id is read without a
        // null check. The username is the user id pseudonym from secure data.
        authenticationRequest.setPolicy(authenticatorType.getPolicyId());
        authenticationRequest.setMessage(requestMessage);
        authenticationRequest.setUsername(getSecureData().getUserIdPseudonym());
        authenticationRequest.setOauth2CodeRequest(new OAuth2CodeRequest());
        authenticationRequest.getOauth2CodeRequest().setClientId(getSecureData().getClientId());
        authenticationRequest.getOauth2CodeRequest().setScopes(scopes);

        // toData serializes the request into the bytes of the POST body.
        byte[] content = authenticationRequest.toData();

        HttpClient.Request request =
                new HttpClient.Request("AuthenticationFinish",
                        requestUrl,
                        HttpClient.Request.Method.POST,
                        httpHeaders,
                        content);
        return request;
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws NetworkCommunicationException, UnsupportedEncodingException, JSONException {
        // A transport error, or any status other than exactly 200 (even another 2xx such as 201),
        // becomes an identity-server exception tagged AuthenticationFinish, and nothing is parsed
        // from that reply.
        if (response.getError() != null || response.getStatusCode() != 200) {
            IUSResponse iusResponse = new IUSResponse(response.getContent(),
                    IdentityServerException.IdentityServerErrorOperationContext.AuthenticationFinish, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), iusResponse);
        }

        // A body that is not a JSON object makes the JSONObject constructor throw, and that
        // JSONException leaves this method. parse only logs its own failures.
        JSONObject jsonObject = new JSONObject(new String(response.getContentText()));
        authenticationFinishResponse = AuthenticationFinishResponse.parse(jsonObject);
    }
}
