/*
 * Builds and reads the POST that asks the identity server to send a sign-in confirmation code. A
 * caller sets the challenge token and access token, calls generateRequest to get a JSON POST with
 * bearer and risk profiling headers, sends it, and then passes the response to the inherited
 * handleResponse. On status 200 the code length is parsed from the body into mCodeLength. Any
 * other status throws an IdentityServerException. getCodeLength returns 0 until a successful
 * response has been handled, so it must be read after handleResponse.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestsigninchallengecode;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implementation of POST v2/oauth2codes/send_sign_in_confirmation
 */
public class RequestSignInChallengeCodeTransaction extends BaseMFATransaction
{
    /**
     * Stays null until setChallengeToken is called; generateRequest puts it into the request body
     * as it stands.
     */
    private ChallengeToken mChallengeToken;
    /**
     * Stays 0 on failure, and also when a 200 body has no codeSize key or cannot be parsed,
     * because SignInConfirmationResponse logs such errors instead of throwing.
     */
    private int mCodeLength =0;

    public RequestSignInChallengeCodeTransaction(
            AuthorizationClient authorizationClient,
            @NonNull String riskProfilingSessionId,
            String riskProfilingErrorContext)
    {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public ChallengeToken getChallengeToken()
    {
        return mChallengeToken;
    }

    public void setChallengeToken(ChallengeToken challengeToken)
    {
        mChallengeToken = challengeToken;
    }

    public int getCodeLength() { return mCodeLength; }

    /**
     * Generates an HTTP request.
     *
     * @param accessServerBaseUrl
     *                              The base URL of a server used to access an authorization server.
     * @return              An HTTP request.
     */
    @Override
    public HttpClient.Request generateRequest(URL accessServerBaseUrl)
            throws MalformedURLException, UnsupportedEncodingException
    {
        // The path is appended as plain text, so the base URL must end with a slash; a base of
        // ".../" yields ".../v2/oauth2codes/send_sign_in_confirmation".
        URL url = new URL(accessServerBaseUrl.toString()
                + "v2/oauth2codes/send_sign_in_confirmation");

        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put("Content-Type", "application/json");
        // The risk profiling headers are added last, so any header with the same name as the two
        // above replaces them.
        headers.putAll(getRiskProfilingHeaders());

        // The body carries the challenge token together with the client's SMS app hash.
        SignInConfirmationRequest requestObject = new SignInConfirmationRequest(mChallengeToken,getAuthorizationClient().getSmsAppHash());

        byte[] data = requestObject.toData();

        return new HttpClient.Request(
                "RequestChallengeCode",
                url,
                HttpClient.Request.Method.POST,
                headers,
                data);
    }

    /**
     * Handles an HTTP response on BaseMFATransaction.handleResponse(HttpClient.Response httpResponse)
     *
     * @param response
     *                              An HTTP response from a server.

     * @throws IdentityServerException
     * 								Call failure from server.
     * @throws JSONException
     */
    @Override
    public void handleSpecificMFATransactionResponse(HttpClient.Response response) throws
            IdentityServerException,
            UnsupportedEncodingException,
            JSONException
    {
        // Every status other than 200 counts as failure; the error body is wrapped with the
        // RequestChallengeCode context so the exception factory can map it.
        if (response == null
                || response.getStatusCode() != 200) {
            IUSResponse iusResponse = new IUSResponse(response.getContent(),
                    IdentityServerException.IdentityServerErrorOperationContext.RequestChallengeCode, false);
            throw IdentityServerException.createIdentityServerException(
                    response.getStatusCode(), getAndroidContext(), iusResponse);
        }

        SignInConfirmationResponse successResponse = new SignInConfirmationResponse(response.getContent());
        mCodeLength = successResponse.getCodeLength();
    }
}
