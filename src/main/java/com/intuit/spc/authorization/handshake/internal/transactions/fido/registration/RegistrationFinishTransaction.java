/*
 * Builds and handles the POST that finishes a FIDO UAF registration with the identity server.
 * Before generateRequest runs, the caller sets the authenticator type and request message, and may
 * set a captcha token. generateRequest appends the finish path to the base URL, assembles JSON,
 * authorization, risk-profiling and captcha headers, and sends a serialized RegistrationRequest as
 * the body. handleSpecificMFATransactionResponse stores the reply and turns a transport error or a
 * non-200 status into an IdentityServerException. On success it parses the body into a
 * RegistrationFinishResponse and records whether the server demands a captcha.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.registration;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFinishTransaction extends BaseMFATransaction {
    /**
     * Assigned before the status check, so it holds the raw reply even when handling throws.
     */
    private HttpClient.Response response;

    /**
     * Stays null unless a 200 response without error has been parsed.
     */
    private RegistrationFinishResponse registrationFinishResponse;

    /**
     * Must be set before generateRequest; its policy id is read there, so a null value throws
     * NullPointerException.
     */
    private FidoAuthenticatorType authenticatorType;
    private String requestMessage;
    /**
     * Optional; when null, no captcha response header is sent.
     */
    private String captchaToken;

    public RegistrationFinishTransaction(AuthorizationClient authorizationClient, @NonNull String accessToken, String userId){
        super(authorizationClient, accessToken, userId);
    }

    public void setAuthenticatorType(FidoAuthenticatorType authenticatorType){
        this.authenticatorType = authenticatorType;
    }

    public void setCaptchaToken(String captchaToken){
        this.captchaToken = captchaToken;
    }

    public void setRequestMessage(String requestMessage){
        this.requestMessage = requestMessage;
    }

    public HttpClient.Response getResponse(){
        return this.response;
    }

    public RegistrationFinishResponse getRegistrationFinishResponse(){
        return this.registrationFinishResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL url) throws IntuitAuthorizationException, MalformedURLException,UnsupportedEncodingException {
        // Plain string concatenation, so the base URL must end with a slash; a base ending in
        // "/api/" yields ".../api/v1/uaf/reg?operation=finish_reg".
        URL finishUrl = new URL(url.toString()+"v1/uaf/reg?operation=finish_reg");

        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put(CONTENT_TYPE_HEADER, "application/json");
        headersMap.put(ACCEPT_HEADER, "application/json");
        // Sent on every finish request to advertise that this client can answer a captcha
        // challenge.
        headersMap.put(INTUIT_ACCEPT_AUTHCHALLENGE_HEADER, "captcha");
        if (captchaToken != null){
            headersMap.put(INTUIT_CAPTCHA_RESPONSE_HEADER, captchaToken);
        }
        this.addWebRequestAuthorizationHeaders(headersMap);
        this.addRiskProfilingHeaders(headersMap);

        RegistrationRequest request = new RegistrationRequest();
        request.setPolicy(authenticatorType.getPolicyId());
        request.setMessage(requestMessage);

        byte[] postData = request.toData();

        return new HttpClient.Request("RegistrationFinish",finishUrl, HttpClient.Request.Method.POST, headersMap,
                postData);
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws NetworkCommunicationException, JSONException {
        this.response = response;
        // Any status other than exactly 200, including other 2xx codes, is treated as a failure,
        // as is any transport error.
        if (response.getError() != null || response.getStatusCode() != 200){
            IUSResponse iusResponse = new IUSResponse(response.getContent(), IdentityServerException.IdentityServerErrorOperationContext.RegistrationFinish, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), iusResponse);
        }
        else{
            // Bytes are decoded with the platform default charset, and a non-JSON body raises
            // JSONException from the JSONObject constructor. Boolean.parseBoolean on the captcha
            // header gives false for null or any value other than "true" (case ignored).
            registrationFinishResponse = RegistrationFinishResponse.parse(new JSONObject(new String(response.getContentText())));

            // handle captcha
            registrationFinishResponse.setCaptchaRequired(Boolean.parseBoolean(response.getHeaders().getHeaderValue(INTUIT_CAPTCHA_REQUIRED_HEADER)));
        }
    }
}
