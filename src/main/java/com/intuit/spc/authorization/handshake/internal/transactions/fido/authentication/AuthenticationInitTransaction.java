/*
 * Builds and handles the first step of FIDO authentication. It posts the adapter's init message
 * together with the authenticator's policy id, the user id pseudonym and an OAuth2 code request,
 * then keeps the server's reply. The setters must run before generateRequest, because it reads
 * only those fields and the secure data. handleSpecificMFATransactionResponse stores the parsed
 * reply for getAuthenticationInitResponse, whose message the task later feeds to the adapter.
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

public class AuthenticationInitTransaction extends BaseMFATransaction {

    private FidoAuthenticatorType authenticatorType;
    private String requestMessage;
    /**
     * Bearer token for this call; the task fills it from the access-token transaction it runs just
     * before.
     */
    private String accessToken;
    private String[] scopes;
    private AuthenticationInitResponse authenticationInitResponse;

    public AuthenticationInitTransaction(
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

    public AuthenticationInitResponse getAuthenticationInitResponse() {
        return authenticationInitResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL authorizationServerBaseUrl) throws IntuitAuthorizationException, MalformedURLException, JSONException, UnsupportedEncodingException {
        // The path is joined onto the base URL text with no separator, so the base must end with
        // "/". Only the operation query value differs from the finish request.
        URL requestUrl = new URL(authorizationServerBaseUrl.toString() + "v2/oauth2codes/uaf_auth?operation=init_auth");

        Map<String, String> httpHeaders = new HashMap<>();
        // Unlike the finish step, this request sends no challenge-acceptance header and no captcha
        // header.
        httpHeaders.put(AUTHORIZATION_HEADER, "Bearer " + accessToken);
        httpHeaders.put(CONTENT_TYPE_HEADER, "application/json");
        httpHeaders.put(ACCEPT_HEADER, "application/json");

        addWebRequestAuthorizationHeaders(httpHeaders);
        addRiskProfilingHeaders(httpHeaders);

        AuthenticationRequest authenticationRequest = new AuthenticationRequest();
        // authenticatorType must be set first, because its policy id is read with no null check.
        // The body has the same shape as the finish request; only the message differs.
        authenticationRequest.setPolicy(authenticatorType.getPolicyId());
        authenticationRequest.setMessage(requestMessage);
        authenticationRequest.setUsername(getSecureData().getUserIdPseudonym());
        authenticationRequest.setOauth2CodeRequest(new OAuth2CodeRequest());
        authenticationRequest.getOauth2CodeRequest().setClientId(getSecureData().getClientId());
        authenticationRequest.getOauth2CodeRequest().setScopes(scopes);

        byte[] content = authenticationRequest.toData();

        HttpClient.Request request =
                new HttpClient.Request("AuthenticationInit",
                        requestUrl,
                        HttpClient.Request.Method.POST,
                        httpHeaders,
                        content);
        return request;
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws NetworkCommunicationException, UnsupportedEncodingException, JSONException {
        // A transport error, or any status other than exactly 200, becomes an identity-server
        // exception tagged AuthenticationInit. No init response is stored, so the getter keeps its
        // previous value, which is null on a fresh transaction.
        if (response.getError() != null || response.getStatusCode() != 200) {
            IUSResponse iusResponse = new IUSResponse(response.getContent(),
                    IdentityServerException.IdentityServerErrorOperationContext.AuthenticationInit, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), iusResponse);
        }

        // A body that is not a JSON object throws here. A JSON object that Gson cannot map yields
        // an empty response instead of an error.
        JSONObject jsonObject = new JSONObject(new String(response.getContentText()));
        authenticationInitResponse = AuthenticationInitResponse.parse(jsonObject);
    }
}
