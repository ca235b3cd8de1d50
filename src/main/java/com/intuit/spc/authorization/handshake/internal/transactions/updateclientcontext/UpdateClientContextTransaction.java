/*
 * Builds and checks the PUT request that replaces a client's context value on the authorization
 * server. Callers get an instance from newInstance and set the context with setClientContext. The
 * shared transaction code then calls generateRequest with the server base URL and passes the reply
 * to handleResponse. The context string is the only state kept here; the Basic authorization
 * header comes from the base class.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.updateclientcontext;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.BasicNameValuePair;
import com.intuit.spc.authorization.handshake.internal.URLEncodedUtils;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationTransaction;
import com.intuit.spc.authorization.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * This class implements "UpdateClientContext" transaction, in order to update the clientContext for the client id
 */
public class UpdateClientContextTransaction extends BaseAuthorizationTransaction {

    /**
     * Sent as the x_client_context form field; it stays null until setClientContext is called.
     */
    private String mClientContext;

    private UpdateClientContextTransaction(AuthorizationClient authorizationClient) {
        super(authorizationClient);
    }

    /**
     * The client type is checked before the cast, so a client that fails the CommonUtil check
     * never reaches the private constructor.
     */
    public static UpdateClientContextTransaction newInstance(AuthorizationClientInternal authorizationClient) {
        CommonUtil.validateAuthorizationClientType(authorizationClient, UpdateClientContextTransaction.class.getSimpleName());
        return new UpdateClientContextTransaction((AuthorizationClient) authorizationClient);
    }

    /***
     * Returns client context
     * @return the client context
     */
    public String getClientContext() {
        return mClientContext;
    }

    /***
     * Sets client context
     * @param clientContext the client context
     */
    public void setClientContext(String clientContext) {
        mClientContext = clientContext;
    }

    @Override
    public HttpClient.Request generateRequest(URL url) throws MalformedURLException, UnsupportedEncodingException {

        // The path is joined by plain string concatenation, so the base URL must end with a slash:
        // a base ending in "/" yields ".../oauth2/v1/clients", while a base without one would fuse
        // its last path segment with "oauth2".
        String urlString = url.toString() + "oauth2/v1/clients";

        URL requestUrl = new URL(urlString);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", getClientBasicAuthorizationHeader());
        headers.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

        ArrayList<BasicNameValuePair> bodyList = new ArrayList<>();
        bodyList.add(new BasicNameValuePair("x_client_context", getClientContext()));
        URLEncodedUtils urlEncodedUtils = URLEncodedUtils.INSTANCE;
        String bodyString = urlEncodedUtils.format(bodyList);
        byte[] body = bodyString.getBytes("UTF-8");

        return new HttpClient.Request("UpdateClientContext", requestUrl, HttpClient.Request.Method.PUT, headers, body);
    }

    @Override
    public void handleResponse(HttpClient.Response response) throws NetworkCommunicationException {
        // Only 204 counts as success, so any other status, even 200, goes to the base error
        // handling, as does a transport error. The body of a successful reply is never read.
        if (response.getError() != null || response.getStatusCode() != 204) {
            super.handleResponseError(response);
        }
    }

}
