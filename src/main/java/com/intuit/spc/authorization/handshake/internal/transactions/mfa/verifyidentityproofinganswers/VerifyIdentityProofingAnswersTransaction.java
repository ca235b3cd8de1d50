/*
 * Sends a user's identity-proofing answers to the grade endpoint and records the outcome in
 * fields. A caller sets the access token, the answer set and the password-update flag, calls
 * generateRequest with the accounts server base URL, sends the request and passes the response to
 * the inherited handleResponse. Afterwards it reads verificationPassed, getAuthCode,
 * isUpdatePasswordRequired and requiresEvaluation; the async task exchanges the auth code for an
 * access token only when verification passed. All outcome flags start false and only
 * handleSpecificMFATransactionResponse sets them.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.OAuth2ClientResponseV2;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeType;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implementation of POST v2/oauth2codes/grade_oow_challenges
 */
public class VerifyIdentityProofingAnswersTransaction extends BaseMFATransaction
{
    /**
     * Holds the last parsed body for any non-null response, whether or not the status was 200.
     */
    private GradeOOWAnswersResponse answersResponse;
    private boolean verificationPassed = false;
    /**
     * Serves as input, sent as the intuit_pwd_reset header, and as output, since a PASSWORD_RESET
     * challenge option in the response overwrites it.
     */
    private boolean updatePasswordRequired = false;
    private boolean requiresEvaluation = false;
    private String authCode;
    /**
     * Copied into the OAuth2 code request only when it is non-null and non-empty.
     */
    private Collection<String> scopes;

    /**
     * A set of questions, including answers and choices, to present to an end user.
     */
    private IdentityProofingQuestionAnswerSet identityProofingQuestionAnswerSet;

    public VerifyIdentityProofingAnswersTransaction(
        AuthorizationClient authorizationClient,
        @NonNull String riskProfilingSessionId, String riskProfilingErrorContext)
    {
        super(authorizationClient, riskProfilingSessionId, riskProfilingErrorContext);
    }

    public void setUpdatePasswordRequired (boolean updatePasswordRequired)
    {
        this.updatePasswordRequired = updatePasswordRequired;
    }

    public boolean isUpdatePasswordRequired () { return updatePasswordRequired; }
    public boolean requiresEvaluation() { return requiresEvaluation; }

    public boolean verificationPassed(){ return this.verificationPassed; }

    public String getAuthCode(){ return this.authCode; }

    public IdentityProofingQuestionAnswerSet getIdentityProofingQuestionAnswerSet()
    {
        return identityProofingQuestionAnswerSet;
    }

    public void setIdentityProofingQuestionAnswerSet(IdentityProofingQuestionAnswerSet identityProofingQuestionAnswerSet)
    {
        this.identityProofingQuestionAnswerSet = identityProofingQuestionAnswerSet;
    }

    public GradeOOWAnswersResponse getAnswersResponse() {
        return answersResponse;
    }

    public void setAnswersResponse(GradeOOWAnswersResponse answersResponse) {
        this.answersResponse = answersResponse;
    }

    @Override
    public HttpClient.Request generateRequest(URL accessServerBaseUrl)
            throws MalformedURLException, UnsupportedEncodingException
    {
        // The flow type is fixed to SignIn, and the base URL must end with a slash because the
        // path is appended as text.
        URL verifyIdentityProofingAnswersUrl = new URL(
                accessServerBaseUrl.toString()
                        + "v2/oauth2codes/grade_oow_challenges?idp_flow_type=SignIn");

        // Create headers for the request
        Map<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put("Content-Type", "application/json");
        // The flag is sent as "true" or "false".
        headers.put("intuit_pwd_reset", Boolean.toString(updatePasswordRequired));
        // Lists, separated by spaces, the kinds of authentication challenge this client accepts in
        // the response.
        headers.put("intuit_accept_authchallenge", "post_auth_challenges consent_7216_ty18 pwd_reset username_reset");
        headers.putAll(getRiskProfilingHeaders());

        GradeOOWAnswersRequest requestObject = new GradeOOWAnswersRequest(identityProofingQuestionAnswerSet);
        OAuth2CodeRequest oauth2CodeRequest = new OAuth2CodeRequest();
        // The client ID comes from the stored secure data.
        oauth2CodeRequest.setClientId(getSecureData().getClientId());

        if (scopes != null && scopes.size() > 0) {
            oauth2CodeRequest.setScopes(scopes.toArray(new String[scopes.size()]));
        }

        requestObject.setOauth2CodeRequest(oauth2CodeRequest);

        byte[] data = requestObject.toData();

        return new HttpClient.Request(
                "VerifyIdentityProofingAnswers",
                verifyIdentityProofingAnswersUrl,
                HttpClient.Request.Method.POST,
                headers,
                data);
    }

    @Override
    public void handleSpecificMFATransactionResponse(HttpClient.Response httpResponse)
            throws UnsupportedEncodingException, JSONException
    {
        // A null response changes nothing, so verificationPassed stays false and
        // getAnswersResponse keeps its old value.
        if (httpResponse != null) {
            GradeOOWAnswersResponse successResponse =
                    new GradeOOWAnswersResponse(httpResponse.getContent());

            if (httpResponse.getStatusCode() == 200) {
                OAuth2ClientResponseV2 oauthResponse = new OAuth2ClientResponseV2(httpResponse.getContent());

                // Only a CHALLENGE action is scanned. If several PASSWORD_RESET options appear,
                // the last one wins. parseBoolean gives true only for "true" in any letter case,
                // and false for anything else, including null.
                if (oauthResponse.getAction() != null && oauthResponse.getAction().equalsIgnoreCase("CHALLENGE")) {
                    for (ChallengeOption option : oauthResponse.getChallengeOptions()) {
                        if (option.getType() == com.intuit.spc.authorization.handshake.internal.http.AuthChallenge.PASSWORD_RESET) {
                            // The value of a PWD_RESET challenge option tells whether a password update is required.
                            updatePasswordRequired = Boolean.parseBoolean(option.getValue());
                        }
                    }
                }

                // authCode is taken even when verification fails; in that case it may hold the
                // numeric error code that GradeOOWAnswersResponse derives from responseCode.
                authCode = successResponse.getCode();;
                // The body's error field doubles as the status: verification passes only when it
                // equals SUCCESS, ignoring case.
                if ("SUCCESS".equalsIgnoreCase(successResponse.getError())) {
                    verificationPassed = true;

                    // The evaluation header is read only on a passed verification, so
                    // requiresEvaluation stays false otherwise.
                    String header = httpResponse.getHeaders().getHeaderValue("intuit_requires_evaluation");
                    if(header != null && header.equalsIgnoreCase("true")) {
                        requiresEvaluation = true;
                    }
                }
            }
            else {
                // A non-200 status fails verification, but the parsed body is still stored below
                // for the caller to inspect.
                verificationPassed = false;
            }
            setAnswersResponse(successResponse);
        }
    }
}
