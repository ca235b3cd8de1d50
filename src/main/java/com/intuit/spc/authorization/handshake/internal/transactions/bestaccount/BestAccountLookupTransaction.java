package com.intuit.spc.authorization.handshake.internal.transactions.bestaccount;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.TestingConfiguration;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user ID to the select_accounts endpoint and keeps the parsed BestAccountResponse for
 * callers to read through getResponse.
 */
public class BestAccountLookupTransaction extends BaseAuthorizationWithRiskProfilingTransaction {

    /**
     * The namespace ID; user associated with this ID
     */
    private String mNamespaceId;

    /**
     * A token which identifies the user; sent as the bearer token of the request
     */
    private String mAccessToken;

    private String mUserId;
    private BestAccountResponse mResponse;
    /**
     * @param client      the authorization client
     * @param baseUrl     the base path of the service endpoint
     * @param serviceName the service name
     */
    public BestAccountLookupTransaction( AuthorizationClient client,  @NonNull String baseUrl, String serviceName, String accessToken, String namespaceId, String userId)
    {
        super(client, baseUrl, serviceName );
        setAccessToken(accessToken);
        setNamespaceId(namespaceId);
        setUserId(userId);
        // The response stays null until handleResponse assigns one.
        setResponse(null);
    }

    /**
     * Handles the response from making a bestaccountlookup request.
     *
     * @param response the Response returned from the HttpClient
     * @throws NetworkCommunicationException if there is a communication problem
     */
    @Override
    public void handleResponse( HttpClient.Response response ) throws NetworkCommunicationException
    {

        if( response.getError() != null ) {
            // The empty-object response is set before the error handler can throw, so after an
            // error callers see BEST_ACCOUNT_NOT_FOUND rather than null.
            setResponse(new BestAccountResponse("{}".getBytes()));
            try {
                // If this returns without throwing, processing falls through to the content check
                // below.
                super.handleResponseError(response);
            } catch (NetworkCommunicationException e) {
                Logger.getInstance().log(e);
                throw e;
            }
        }

        if (response.getContent() != null) {
            // Either validation can throw before setResponse, which leaves any earlier response in
            // place.
            validateResponseContentTypeIsJsonUtf8( response.getHeaders() );
            validateResponseContent( response.getHeaders(), response.getContent() );

            setResponse(new BestAccountResponse(response.getContent()));

        } else {
            // A missing body is treated as an empty object, which parses to BEST_ACCOUNT_NOT_FOUND
            // with no email.
            setResponse(new BestAccountResponse("{}".getBytes()));
        }
    }



    /**
     * Generates the best account lookup request HttpClient.Request
     *
     * @param serviceUrl the service URL
     * @return the Request
     * @throws MalformedURLException if the String isn't parseable as a URL
     * @throws JSONException         if there's a problem creating the JSON payload
     */
    @Override
    public HttpClient.Request generateRequest( URL serviceUrl ) throws MalformedURLException, JSONException, UnsupportedEncodingException {

        // The same offering ID, including any testing override, is sent in both the header and the
        // body.
        String offeringId = determineOfferingId();

        // Plain concatenation, so serviceUrl must end in "/". For example, a base of ".../svc/"
        // yields ".../svc/v1/users/me/select_accounts".
        URL url = new URL( serviceUrl.toString() + "v1/users/me/select_accounts" );

        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + getAccessToken() );
        headers.put( "Content-Type", "application/json" );
        headers.put( "intuit_offeringId", offeringId );
        // Added last, so a risk-profiling header replaces any header of the same name set above.
        headers.putAll( getRiskProfilingHeaders() );

        JSONObject jsonObj = new JSONObject();
        jsonObj.put( "flow", "user-sign-in");
        jsonObj.put( "emailEncrypted", false );

        jsonObj.put("username", getUserId());
        jsonObj.put("offeringId", offeringId);

        // Encoded with the platform default charset, which is UTF-8 on Android.
        byte[] content = jsonObj.toString().getBytes();

        return new HttpClient.Request(
                "BestAccountLookup",
                url,
                HttpClient.Request.Method.POST,
                headers,
                content );
    }

    private String determineOfferingId()
    {
        String offeringId = getAuthorizationClient().getOfferingId();

        TestingConfiguration.BestAccountOffering bestAccountOfferingIdOverride = getAuthorizationClient().getTestingConfiguration().getBestAccountOfferingIdOverride();

        // A testing override replaces the client's offering ID. The original value is logged for
        // comparison.
        if (bestAccountOfferingIdOverride != null)
        {
            Logger.getInstance().logInfo("Overriding offeringID (" + offeringId + ") with (" + bestAccountOfferingIdOverride + ")");
            offeringId = bestAccountOfferingIdOverride.getOfferingId();
        }

        return offeringId;
    }

    public String getNamespaceId() {
        return mNamespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.mNamespaceId = namespaceId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public BestAccountResponse getResponse() {
        return mResponse;
    }

    public void setResponse(BestAccountResponse mResponse) {
        this.mResponse = mResponse;
    }
}
