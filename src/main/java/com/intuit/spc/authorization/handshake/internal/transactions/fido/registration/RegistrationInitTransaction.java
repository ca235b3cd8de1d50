/*
 * Builds and handles the POST that starts a FIDO UAF registration with the identity server. The
 * caller sets the authenticator type and request message, then generateRequest appends the init
 * path to the base URL and sends a RegistrationRequest with JSON, authorization and risk-profiling
 * headers. Unlike the finish step, it sends no captcha headers.
 * handleSpecificMFATransactionResponse stores the reply, raises an IdentityServerException tagged
 * as RegistrationInit on error or non-200 status, and otherwise parses the body into a
 * RegistrationInitResponse.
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

public class RegistrationInitTransaction extends BaseMFATransaction {

    /**
     * Set before the status check, so a failed reply can still be inspected after the exception.
     */
    private HttpClient.Response response;

    /**
     * Null until a successful reply is parsed; a body that Gson cannot map still yields a non-null
     * blank instance.
     */
    private RegistrationInitResponse registrationInitResponse;

    /**
     * Required before generateRequest, which reads its policy id; null there throws
     * NullPointerException.
     */
    private FidoAuthenticatorType authenticatorType;
    private String requestMessage;

    public RegistrationInitTransaction(AuthorizationClient authorizationClient, @NonNull String accessToken, String userId){
        super(authorizationClient, accessToken, userId);
    }

    public void setAuthenticatorType(FidoAuthenticatorType authenticatorType){
        this.authenticatorType = authenticatorType;
    }

    public void setRequestMessage(String requestMessage){
        this.requestMessage = requestMessage;
    }

    public HttpClient.Response getResponse(){
        return this.response;
    }

    public RegistrationInitResponse getRegistrationInitResponse(){
        return this.registrationInitResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL url) throws IntuitAuthorizationException, MalformedURLException, JSONException,UnsupportedEncodingException {
        // The base URL needs a trailing slash, since the path is joined as a string.
        URL initUrl = new URL(url.toString()+"v1/uaf/reg?operation=init_reg");

        Map<String, String> headersMap = new HashMap<String, String>();
        headersMap.put(CONTENT_TYPE_HEADER, "application/json");
        headersMap.put(ACCEPT_HEADER, "application/json");

        this.addWebRequestAuthorizationHeaders(headersMap);
        this.addRiskProfilingHeaders(headersMap);

        RegistrationRequest request = new RegistrationRequest();
        request.setPolicy(authenticatorType.getPolicyId());
        request.setMessage(requestMessage);

        byte[] postData = request.toData();

        return new HttpClient.Request("RegistrationInit",initUrl, HttpClient.Request.Method.POST, headersMap,
                postData);
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws NetworkCommunicationException, UnsupportedEncodingException, JSONException {
        this.response = response;
        // A transport error or any status other than 200 routes to the exception path, using the
        // reply body to build the server error.
        if (response.getError() != null || response.getStatusCode() != 200){
            IUSResponse iusResponse = new IUSResponse(response.getContent(), IdentityServerException.IdentityServerErrorOperationContext.RegistrationInit, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), iusResponse);
        }
        else{
            // Non-JSON content throws JSONException here; a valid object that Gson fails to map is
            // only logged inside parse.
            registrationInitResponse = RegistrationInitResponse.parse(new JSONObject(new String(response.getContentText())));
        }
    }
}
