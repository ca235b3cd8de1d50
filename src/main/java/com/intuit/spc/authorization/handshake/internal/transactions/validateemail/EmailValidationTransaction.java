package com.intuit.spc.authorization.handshake.internal.transactions.validateemail;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.ServerErrorResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  This class does the transaction for validating the email address.
 */
public class EmailValidationTransaction  extends BaseAuthorizationTransaction{

    /***
     * The email address to be validate
     */
    private String mEmailAddress;

    private String mAccessToken;

    private String mNamespaceId;

    /***
     * Constructor
     *
     * @param authorizationClient The handle SDK client
     */
    public EmailValidationTransaction(AuthorizationClient authorizationClient) {
        super(authorizationClient);
    }

    /**
     *
     * @param accountsServerBaseUrl - The URL to the authorization server
     * @return The validate email request
     * @throws MalformedURLException
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    @Override
    public HttpClient.Request generateRequest(URL accountsServerBaseUrl) throws MalformedURLException, JSONException, UnsupportedEncodingException {
        // The path is appended directly, so the base URL must end with "/".
        URL url = new URL(accountsServerBaseUrl.toString() + "v1/validation/emails/validate");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + this.getAccessToken());
        headers.put("Content-Type", "application/json");

        // The body is {"address": <email>}.
        JSONObject emailObj = new JSONObject();
        emailObj.put("address", this.getEmailAddress());
        byte[] body = emailObj.toString().getBytes();

        return new HttpClient.Request("ValidateEmailAddress", url, HttpClient.Request.Method.POST, headers, body);
    }

    /**
     *
     * @param response - The response returned from the web service
     * @throws NetworkCommunicationException
     */
    @Override
    public void handleResponse(HttpClient.Response response) throws NetworkCommunicationException {
        // This covers both transport errors and any status other than 200.
        if (response.getError() != null || response.getStatusCode() != 200) {

            try {
                // A server error is reissued as INVALID_GRANT with the parsed body. Any other
                // failure becomes a NetworkCommunicationException carrying the status code. If
                // nothing is thrown, the checks below still run.
                super.handleResponseError(response);
            }catch (AuthorizationServerException ase){
                throw AuthorizationServerException.createAuthorizationServerException(getAndroidContext(), new ServerErrorResponse(response.getContent()), AuthorizationServerError.INVALID_GRANT);
            }catch (Exception e) {
                throw NetworkCommunicationException.createHttpException(response.getStatusCode(), e.getLocalizedMessage(), e, getAndroidContext());

            }
        }

        // The order matters: content type first, then content, then parsing.
        validateResponseContentTypeIsJsonUtf8(response.getHeaders());

        validateResponseContent(response.getHeaders(), response.getContent());

        // Malformed JSON does not fail here, because the constructor catches JSONException and
        // falls back to UNKNOWN. Only other exceptions reach this catch.
        try {
            // Parse only to verify the content is well formed
            new EmailValidationResponse(response.getContent());
        } catch (Exception exception) {
            Logger.getInstance().logError(String.format("Unexpected response content received: '%s'.", response.getContentText()));

            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }
    }

    /**
     * @return Namespace ID
     */
    public String getNamespaceId() {
        return mNamespaceId;
    }

    /**
     * Sets the current Namespace ID
     *
     * @param namespaceId String - The current namespace ID
     */
    public void setNamespaceId(String namespaceId) {
        this.mNamespaceId = namespaceId;
    }

    /**
     * @return Access token
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Sets the current access token
     *
     * @param accessToken String - The current access token
     */
    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * @return Email address to be validated
     */
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * Sets the email address
     *
     * @param emailAddress String - The email address
     */
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }
}
