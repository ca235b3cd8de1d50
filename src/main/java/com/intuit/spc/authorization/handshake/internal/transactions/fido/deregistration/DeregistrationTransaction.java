/*
 * Builds and checks the single HTTP call that asks the accounts server to remove one FIDO
 * authenticator registration. A caller sets the FIDO client message and the registration handle,
 * then calls generateRequest to get a JSON POST. The response handler stores the raw reply and
 * throws an IdentityServerException on any transport error or non-200 status; otherwise it parses
 * the body into a DeregistrationResponse. Both setters have to run before generateRequest, because
 * the body is built from these fields at that moment.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the FIDO deregistration transaction
 *
 */

public class DeregistrationTransaction extends BaseMFATransaction {

    /**
     * Read only when generateRequest builds the body. A value that was never set stays null in the
     * request.
     */
    private String requestMessage;
    private String registrationHandle;
    /**
     * Kept from the last handled reply, even a failing one, so callers can read its status or
     * content after the handler throws.
     */
    private HttpClient.Response response;
    /**
     * Set only for a 200 reply with no transport error; stays null when the handler throws.
     */
    private DeregistrationResponse deregistrationResponse;

    public DeregistrationTransaction(AuthorizationClient authorizationClient,
                                    @NonNull String riskProfilingSessionId,
                                     String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public void setRegistrationHandle(String registrationHandle) {
        this.registrationHandle = registrationHandle;
    }

    public void setRequestMessage(String requestMessage) {
        this.requestMessage = requestMessage;
    }

    public HttpClient.Response getResponse() {
        return response;
    }

    public DeregistrationResponse getDeregistrationResponse() {
        return deregistrationResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL accountsServerBaseUrl)
            throws IntuitAuthorizationException, MalformedURLException, UnsupportedEncodingException {

        // The path is appended to the base URL text with no separator, so the base must end in a
        // slash. For example, a base ending in /accounts/ gives /accounts/v1/uaf/dereg, while a
        // base without the slash runs the last segment into v1.
        final URL URL = new URL(accountsServerBaseUrl.toString() + "v1/uaf/dereg");
        final Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE_HEADER, "application/json");
        // Both helpers receive this same map, so their headers sit alongside the content type when
        // the request is built.
        addWebRequestAuthorizationHeaders(headers);
        addRiskProfilingHeaders(headers);

        DeregistrationRequest deregistrationRequest = new DeregistrationRequest();
        // The stored registration handle is sent as authenticatorDetail, and the FIDO client
        // message is sent as message.
        deregistrationRequest.setAuthenticatorDetail(registrationHandle);
        deregistrationRequest.setMessage(requestMessage);

        byte[] requestData = deregistrationRequest.toData();

        return new HttpClient.Request(
                "Deregistration",
                URL,
                HttpClient.Request.Method.POST,
                headers,
                requestData);
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws
                                                                                     NetworkCommunicationException,
                                                                                     UnsupportedEncodingException,
                                                                                     JSONException
    {
        // Stored before the status check so that getResponse still works when this method throws.
        this.response = response;

        // Any status other than 200, such as 201 or 204, counts as a failure, just like a
        // transport error.
        if (response.getError() != null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {

            final IUSResponse ius = new IUSResponse(
                    response.getContent(),
                    IdentityServerException.IdentityServerErrorOperationContext.Deregistration,
                    false);
            final IdentityServerException iusException = IdentityServerException.createIdentityServerException(
                    response.getStatusCode(),
                    getAndroidContext(),
                    ius
            );
            throw iusException;
        }

        // The body must be a JSON object; otherwise JSONException propagates out of this method
        // and deregistrationResponse is not set.
        JSONObject responseJson = new JSONObject(new String(response.getContentText()));
        deregistrationResponse = DeregistrationResponse.parse(responseJson);
    }
}
