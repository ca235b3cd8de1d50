/*
 * Builds and reads the sign-in confirmation verification call. The async task sets the challenge
 * type, access token, confirmation ID and password-reset flag, then calls generateRequest. That
 * posts one challenge token (channel plus confirmation ID) and an OAuth2 code request with the
 * client ID and any scopes. The reply reaches handleSpecificMFATransactionResponse, which fills
 * authCode, verificationPassed, updatePasswordRequired and requiresEvaluation. The task reads
 * those getters afterwards to decide whether to exchange the auth code for an access token.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.OAuth2ClientResponseV2;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A transaction for verifying a challenge code.
 */
public class VerifySignInChallengeCodeTransaction extends BaseMFATransaction {

    private String authCode;
    private String confirmationId;
    /**
     * Added to the request only when non-null and non-empty. Response handling does not assign it.
     */
    private Collection<String> scopes;
    /**
     * Becomes true only when a 200 JSON reply reports SUCCESS. Every other outcome leaves it
     * false, and the async task treats that as a failed verification.
     */
    private boolean verificationPassed = false;
    /**
     * Sent as the intuit_pwd_reset header, and can be overwritten by a PASSWORD_RESET challenge
     * option in the reply. After handling, the getter therefore gives the server's answer.
     */
    private boolean updatePasswordRequired = false;
    private boolean requiresEvaluation = false;
    private List<ChallengeOption> challengeOptions = null;

    /**
     * A transaction for verifying a customer's code for sign-in using an access token.
     */
    public VerifySignInChallengeCodeTransaction(AuthorizationClient auth, @NonNull String sessionID, String errorContext) {
        super(auth, sessionID, errorContext);
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public Collection<String> getScopes() {
        return this.scopes;
    }

    public void setScopes(Collection<String> scopes) {
        this.scopes = scopes;
    }

    public String getConfirmationId() {
        return confirmationId;
    }

    public void setConfirmationId(String confirmationId) {
        this.confirmationId = confirmationId;
    }

    public void setUpdatePasswordRequired(boolean updatePasswordRequired) {
        this.updatePasswordRequired = updatePasswordRequired;
    }

    public boolean isUpdatePasswordRequired() {
        return this.updatePasswordRequired;
    }

    public boolean requiresEvaluation() {
        return this.requiresEvaluation;
    }

    public boolean verificationPassed() {
        return this.verificationPassed;
    }

    public void setChallengeOptions(List<ChallengeOption> challengeOptions) {
        this.challengeOptions = challengeOptions;
    }

    public List<ChallengeOption> getChallengeOptions() {
        return challengeOptions;
    }

    @Override
    public HttpClient.Request generateRequest(URL baseUrl)
            throws MalformedURLException, UnsupportedEncodingException {
        // The path is joined to the base URL as plain text, so the base must end with a slash or
        // the segments run together.
        URL requestUrl = new URL(baseUrl.toString() + "v2/oauth2codes/verify_sign_in_confirmation");

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put("Content-Type", "application/json");
        // Boolean.toString sends the literal "true" or "false" as the caller set it.
        headers.put("intuit_pwd_reset", Boolean.toString(this.updatePasswordRequired));
        headers.put("intuit_accept_authchallenge", "post_auth_challenges consent_7216_ty18 pwd_reset username_reset");
        // Risk-profiling headers are added last, so they replace any header above that has the
        // same key.
        headers.putAll(getRiskProfilingHeaders());

        VerifyChallengeCodeRequest request = new VerifyChallengeCodeRequest();
        List<ChallengeToken> lst = new ArrayList<ChallengeToken>();
        // The list always holds exactly one token: the channel derived from mChallengeType paired
        // with confirmationId.
        lst.add(new ChallengeToken(
                getChannelForChallengeVerification(mChallengeType),
                confirmationId));
        request.setChallengeToken(lst);

        OAuth2CodeRequest oauthReq = new OAuth2CodeRequest();
        oauthReq.setClientId(this.getSecureData().getClientId());
        // With null or empty scopes the field stays null and Gson leaves it out. For example,
        // scopes {"a","b"} become a two-element array.
        if (scopes != null && scopes.size() > 0)
            oauthReq.setScopes(scopes.toArray(new String[scopes.size()]));
        request.setOAuth2CodeRequest(oauthReq);
        byte[] data = request.toData();
        return new HttpClient.Request("VerifyChallengeCode", requestUrl, HttpClient.Request.Method.POST,
                headers, data);
    }

    @Override
    public void handleSpecificMFATransactionResponse(HttpClient.Response response)
            throws UnsupportedEncodingException, JSONException {
        // A null or non-JSON UTF-8 reply returns early with every flag unchanged.
        // verificationPassed then stays false.
        if (response == null || !isContentTypeJsonUtf8(response.getHeaders().getHeaderValue("Content-Type"))) {
            return;
        }

        VerifyChallengeCodeResponse authResponse = new VerifyChallengeCodeResponse(response.getContent());
        // A non-200 status sets nothing here, and the task builds its error from the same body.
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

            OAuth2ClientResponseV2 oauthResponse = new OAuth2ClientResponseV2(response.getContent());
            // Only a CHALLENGE action is scanned. A PASSWORD_RESET value other than "true"
            // (ignoring case) clears the flag, and if several such options appear, the last one
            // wins.
            if (oauthResponse.getAction() != null && oauthResponse.getAction().equalsIgnoreCase("CHALLENGE")) {
                for (ChallengeOption co : oauthResponse.getChallengeOptions()) {
                    if (co.getType() == com.intuit.spc.authorization.handshake.internal.http.AuthChallenge.PASSWORD_RESET)
                        this.updatePasswordRequired = Boolean.parseBoolean(co.getValue());
                }
            }
            // authCode is stored from any 200 JSON reply, even one whose error field is not
            // SUCCESS.
            this.authCode = authResponse.getCode();
            if (authResponse.getError().equalsIgnoreCase("SUCCESS")) {
                this.verificationPassed = true;
                String requiresEvaluationValue = response.getHeaders().getHeaderValue(
                        "intuit_requires_evaluation");
                // Only a header value of "true" (ignoring case) sets requiresEvaluation. A missing
                // header or any other value leaves it false.
                if (requiresEvaluationValue != null
                        && requiresEvaluationValue.equalsIgnoreCase("true")) {
                    this.requiresEvaluation = true;
                }
            }
        }
    }
}
