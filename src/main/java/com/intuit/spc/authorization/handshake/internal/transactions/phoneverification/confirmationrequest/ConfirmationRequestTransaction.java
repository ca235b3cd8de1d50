/*
 * Builds the request that asks the server to send a confirmation code over a phone channel, and
 * checks the reply. generateRequest posts JSON naming the channel, a CONFIRMED status, the CODE
 * confirmation type and the app's SMS hash to v1/users/me/confirmations. It uses authorization
 * headers from the client's current authorization. handleSpecificMFATransactionResponse turns a
 * transport error or a non-200 status into an IdentityServerException, which the async task
 * records as its error.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.phoneverification.confirmationrequest;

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

public class ConfirmationRequestTransaction extends BaseMFATransaction {

    public ConfirmationRequestTransaction(AuthorizationClient auth, @NonNull String sessionID, String errorContext) {
        super(auth, sessionID, errorContext);
    }

    @Override
    public HttpClient.Request generateRequest(URL baseUrl)
            throws IntuitAuthorizationException, MalformedURLException, JSONException, UnsupportedEncodingException {
        URL baseRequestUrl = new URL(baseUrl.toString() + "v1/users/me/confirmations");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // checkAuthorization runs while the request is being built, before anything is sent, and
        // any exception it throws propagates to the caller. Its headers are merged before the
        // risk-profiling headers, which win on duplicate keys.
        headers.putAll(getAuthorizationClient().checkAuthorization().getWebRequestAuthorizationHeaders());
        headers.putAll(getRiskProfilingHeaders());

        JSONObject requestObject = new JSONObject();
        // Defaults to SMS when no challenge type was set
        requestObject.put("channelType",
                (mChallengeType == null ? BaseMFATransaction.ChallengeType.SMS : mChallengeType).name());
        requestObject.put("channelStatus", "CONFIRMED");
        requestObject.put("confirmType", "CODE");
        // With org.json, putting a null value removes the key, so a null SMS hash leaves
        // androidSmsHash out of the body.
        requestObject.put("androidSmsHash", getAuthorizationClient().getSmsAppHash());
        // getBytes encodes with the platform default charset.
        byte[] data = requestObject.toString().getBytes();

        return new HttpClient.Request("ConfirmationRequest", baseRequestUrl, HttpClient.Request.Method.POST,
                headers, data);
    }

    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws
            NetworkCommunicationException, UnsupportedEncodingException, JSONException {
        // Any status other than 200 counts as failure, including other 2xx codes such as 201. The
        // body is still parsed into an IUSResponse to build the exception.
        if (response.getError() != null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            IUSResponse iusResponse = new IUSResponse(response.getContent(), IdentityServerException.IdentityServerErrorOperationContext.RequestConfirmationCode, false);
            IdentityServerException identityServerException = IdentityServerException
                    .createIdentityServerException(response.getStatusCode(), getAndroidContext(), iusResponse);
            throw identityServerException;
        }
    }
}
