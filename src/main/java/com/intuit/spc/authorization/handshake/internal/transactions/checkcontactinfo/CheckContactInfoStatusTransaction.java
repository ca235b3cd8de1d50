/*
 * Describes the contact info status call made during sign-in. generateRequest builds an authorized
 * JSON POST carrying the offering id. handleResponse only screens the status, leaving body parsing
 * to the caller, which reads the same response afterwards.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.checkcontactinfo;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationTransaction;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the Check Contact Info Status transaction
 * as part of the sign-in experience.
 */
public class CheckContactInfoStatusTransaction extends BaseAuthorizationTransaction {

    public CheckContactInfoStatusTransaction(AuthorizationClient authorizationClient) {
        super(authorizationClient);
    }

    @Override
    public HttpClient.Request generateRequest(URL accountsServerBaseUrl) throws IntuitAuthorizationException, MalformedURLException,
                                                                                JSONException, UnsupportedEncodingException {
        // The path is appended with no separator, so the base URL needs a trailing slash. Without
        // one, the last base segment and "v1" run together.
        URL requestUrl = new URL(accountsServerBaseUrl.toString() + "v1/users/me/check_contact_info_status");

        // Add the authorization header to the request
        Map<String, String> requestHeaders = getAuthorizationClient().checkAuthorization().getWebRequestAuthorizationHeaders();
        // Set the Content-Type to json in case it is not
        requestHeaders.put("Content-Type", "application/json");

        // Include the intuit_offeringid header
        requestHeaders.put("intuit_offeringid", getAuthorizationClient().getOfferingId());

        // The body is the fixed object {"flow":"user-sign-in"}, so every request built here is
        // identical apart from its headers.
        JSONObject obj = new JSONObject();
        obj.put("flow", "user-sign-in");

        byte[] body = obj.toString().getBytes();

        return new HttpClient.Request("CheckContactInfoStatusRequest",
                                      requestUrl,
                                      HttpClient.Request.Method.POST,
                                      requestHeaders,
                                      body);
    }

    @Override
    public void handleResponse(HttpClient.Response response) throws NetworkCommunicationException {
        // Only 200 and 204 with no transport error pass silently. Any other status, or an error
        // set on the response, goes to the base class's error handling.
        if (response.getError() != null  ||
                ((response.getStatusCode() != HttpURLConnection.HTTP_OK) && (response.getStatusCode() != HttpURLConnection.HTTP_NO_CONTENT))) {
            super.handleResponseError(response);
        }
    }
}
