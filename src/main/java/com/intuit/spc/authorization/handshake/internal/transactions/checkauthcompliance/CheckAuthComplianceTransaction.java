package com.intuit.spc.authorization.handshake.internal.transactions.checkauthcompliance;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.BaseAuthorizationWithRiskProfilingTransaction;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs the Check Auth Compliance transaction.
 */
public class CheckAuthComplianceTransaction extends BaseAuthorizationWithRiskProfilingTransaction {
    /**
     * List of policy names to validate compliance
     */
    private List<String> policyNames;
    /**
     * Target auth assurance level to validate
     */
    private Integer targetAAL;

    /**
     * Indicates if authenticated compliance is met
     */
    private boolean mCompliant;

    private CheckAuthComplianceTransaction(AuthorizationClient authorizationClient, @NonNull String riskProfilingSessionId, String riskProfilingErrorContext) {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    /**
     * Creates a new instance of the class to perform the transaction.
     *
     * @param authorizationClient
     *          Client to generate the header for the request.
     * @param riskProfilingSessionId
     *          Risk profiling session id
     * @param riskProfilingErrorContext
     *          Risk profiling error context
     */
    public static CheckAuthComplianceTransaction newInstance(AuthorizationClientInternal authorizationClient, @NonNull String riskProfilingSessionId, String riskProfilingErrorContext) {
        // The cast throws ClassCastException if the client is not an AuthorizationClient.
        return new CheckAuthComplianceTransaction((AuthorizationClient) authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    /**
     * Set the target auth assurance level
     *
     * @param targetAAL
     *              Target auth assurance level
     */
    public void setTargetAAL(Integer targetAAL) {
        this.targetAAL = targetAAL;
    }

    /**
     * Set the policy names
     *
     * @param policyNames
     *              List of policy names
     */
    public void setPolicyNames(List<String> policyNames) {
        this.policyNames = policyNames;
    }

    @Override
    public void handleResponse(HttpClient.Response response) throws IntuitAuthorizationException, UnsupportedEncodingException, JSONException {
        // Will throw the appropriate exceptions if the response is not correct or in a failure state
        validateResponse(response);

        // Try to process the response content
        CheckAuthComplianceResponse checkAuthResponse;
        try {
            // Any failure to parse the body is logged with the raw text and turned into an
            // unexpected-content error, so callers see one exception type.
            checkAuthResponse = new CheckAuthComplianceResponse(response.getContent());
        } catch (Exception exception) {
            Logger.getInstance().logError(String.format("Unexpected response content received: '%s'.",
                    response.getContentText()));
            throw NetworkCommunicationException.createUnexpectedContentException(getAndroidContext());
        }

        // Only reached after a 200 status and a parsed body. Otherwise the flag keeps its previous
        // value, which is false on a fresh instance.
        mCompliant = checkAuthResponse.isCompliant();
    }

    /**
     * Checks the response for unexpected results
     */
    @Override
    protected void validateResponse(HttpClient.Response response)
            throws NetworkCommunicationException {
        // The base checks run first, and a response that passes them but is not 200 still throws
        // below.
        super.validateResponse(response);

        // Every non-200 status throws. When the body can be read, the server's responseCode and
        // responseMessage go into the message as "code / description".
        if(response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            String authError =  "";
            String authErrorDescription;
            try {
                String content = new String(response.getContent(), "UTF8");

                JSONObject jsonResponse = new JSONObject(content);
                authError = jsonResponse.optString("responseCode");
                authErrorDescription = jsonResponse.optString("responseMessage");
            } catch (Exception e) {
                // If the body cannot be read, the message carries only the code read so far,
                // followed by " / ".
                throw NetworkCommunicationException.createHttpException(response.getStatusCode(), authError +  " / ", getAndroidContext());
            } catch (Throwable t) {
                throw NetworkCommunicationException.createHttpException(response.getStatusCode(), authError +  " / ", getAndroidContext());
            }

            throw NetworkCommunicationException.createHttpException(response.getStatusCode(), authError + " / " + authErrorDescription, getAndroidContext());
        }
    }

    @Override
    public HttpClient.Request generateRequest(URL accessServerBaseUrl) throws MalformedURLException, UnsupportedEncodingException, IntuitAuthorizationException {
        // The base URL must end with a slash, because the path is appended as plain text.
        URL requestUrl = new URL(accessServerBaseUrl.toString() + "v1/policies/verify_auth");

        // Add the authorization header to the request
        Map<String, String> requestHeaders = getAuthorizationClient().checkAuthorization().getWebRequestAuthorizationHeaders();
        // Set the Content-Type to json in case it is not
        requestHeaders.put("Content-Type", "application/json");

        // Risk profiling headers are added last, so they replace any same-named headers set above.
        requestHeaders.putAll(getRiskProfilingHeaders());

        // Built from the values passed to the setters, and either value may be null.
        String accountInfo = new CheckAuthComplianceRequest(targetAAL, policyNames).toJson();
        byte[] body = accountInfo.getBytes();

        return new HttpClient.Request("CheckAuthCompliance",
                requestUrl,
                HttpClient.Request.Method.POST,
                requestHeaders,
                body);
    }

    /**
     * Returns true if authenticated compliance is met
     */
    public boolean isCompliant() {
        return mCompliant;
    }
}
