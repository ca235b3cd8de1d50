package com.intuit.spc.authorization.handshake.internal.transactions.updatepassword;

import androidx.annotation.NonNull;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.http.data.ius.OAuth2CodeRequest;
import com.intuit.spc.authorization.handshake.internal.transactions.signinviaaccess.OAuth2CodeResponse;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/***
 * This class implements updatepassword transaction
 */
public class UpdatePasswordTransaction extends BaseMFATransaction {

    // The current access token
    private String mAccessToken;

    /***
     * The password that will be set for user
     */
    private String mPassword;

    /***
     * The auth code to be used to authorize
     */
    private String mAuthCode;

    /***
     * The flow used to update password
     */
    private String mFlow;

    /**
     * Whether the password was successfully updated
     */

    private boolean mPasswordUpdated = false;

    /**
     * This is sent only when mChallengeType is also set; see generateRequest.
     */
    private String mChallengeValue;

    /***
     * Collection of Scopes for user consent required by the application
     */
    private Collection<String> scopes;

    /***
     * Constructor
     *
     * @param authorizationClient The authorization SDK client
     */
    public UpdatePasswordTransaction(AuthorizationClient authorizationClient,
                                     @NonNull String clientChallengeToken,
                                     String challengeType) {
        // mChallengeType, which generateRequest reads, is inherited from BaseMFATransaction.
        super(authorizationClient, clientChallengeToken, challengeType);
    }

    /**
     * This stays null until a response carries a non-empty code.
     */
    public String getAuthCode(){
        return  mAuthCode;
    }

    /***
     * Returns whether the password was successfully updated
     *
     */
    public boolean isPasswordUpdated() {
        return mPasswordUpdated;
    }

    /***
     * Sets the password to be reset
     */
    public void setPassword(String password){
        this.mPassword = password;
    }

    /***
     * Sets the flow; the "sign-in" flow also adds the header to accept auth challenges
     */
    public void setFlow(String pFlow) {
        // Matching is case-insensitive. With null, the body keeps its "sign-in" default, but the
        // challenge header is not added.
        this.mFlow = pFlow;
    }

    /***
     * Returns the collection of scopes requested by the user
     *
     * @return Collection of string
     */
    public Collection<String> getScopes() {
        return scopes;
    }

    /***
     * Sets the scopes requested by the user
     *
     * @param scopes collection of scopes requested by the user
     */
    public void setScopes(Collection<String> scopes) {
        this.scopes = scopes;
    }

    /***
     * Returns the access token used to set the password
     *
     * @return The access token
     * String - The access token
     */
    @Override
    public String getAccessToken() {
        return mAccessToken;
    }

    /***
     * Sets the Access token used to set the password
     *
     * @param accessToken The accessToken
     *                    String - The access token
     */
    @Override
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * @param accountsServerBaseUrl The base URL of the authorization server
     * @return The reset password request
     * @throws MalformedURLException
     * @throws IntuitAuthorizationException
     * @throws UnsupportedEncodingException
     * @throws JSONException
     */
    @Override
    public HttpClient.Request generateRequest(URL accountsServerBaseUrl) throws MalformedURLException,
            IntuitAuthorizationException, UnsupportedEncodingException, JSONException {

        UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
        OAuth2CodeRequest oAuth2CodeRequest = new OAuth2CodeRequest();
        oAuth2CodeRequest.setClientId(this.getSecureData().getClientId());

        // Null or empty scopes leave the scopes of the code request unset.
        if (this.scopes != null && this.scopes.size() > 0) {
            oAuth2CodeRequest.setScopes(this.scopes.toArray(new String[this.scopes.size()]));
        }
        updatePasswordRequest.setOauth2CodeRequest(oAuth2CodeRequest);
        // A null mPassword replaces the empty default, and Gson then omits the key.
        updatePasswordRequest.setPassword(mPassword);

        if(mFlow != null){
            updatePasswordRequest.setFlow(mFlow);
        }
        // The challenge token goes out only when both type and value are set. If either is
        // missing, none is sent.
        if(this.mChallengeType != null && this.mChallengeValue != null) {
            updatePasswordRequest.setChallengeToken(new ChallengeToken(getChannelForChallengeVerification(this.mChallengeType), mChallengeValue));
        }
        // v2/oauth2codes/reset_password
        URL url = new URL(accountsServerBaseUrl.toString() + "v2/oauth2codes/reset_password");

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + mAccessToken);
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");

        // Only the sign-in flow asks the server for post-auth challenges.
        if(this.mFlow != null && this.mFlow.equalsIgnoreCase("sign-in") ){
            headers.put("intuit_accept_authchallenge", "post_auth_challenges");
        }

        // These are added last, so a risk header with the same name replaces one set above.
        headers.putAll(getRiskProfilingHeaders());


        byte[] body = updatePasswordRequest.toData();

        return new HttpClient.Request("UpdatePassword", url, HttpClient.Request.Method.POST, headers, body);
    }

    /**
     * Any error or non-200 status becomes an IdentityServerException, built from the response body
     * in the ForcedUpdatePassword context.
     */
    @Override
    protected void handleSpecificMFATransactionResponse(HttpClient.Response response) throws IdentityServerException {

        if (response.getError() != null || response.getStatusCode() != 200) {
            IUSResponse challengeContainer = new IUSResponse(response.getContent(), IdentityServerException.IdentityServerErrorOperationContext.ForcedUpdatePassword, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), challengeContainer);
        }


        final OAuth2CodeResponse oAuth2CodeResponse = new OAuth2CodeResponse(response.getContent());
        // Success is signalled by the "error" field equalling "success", compared
        // case-insensitively. Only then are the code and the updated flag taken.
        if("success".equalsIgnoreCase(oAuth2CodeResponse.getError())) {
            mAuthCode = oAuth2CodeResponse.getCode();
            this.mPasswordUpdated = true;
        }

        // A 200 without a non-empty code still throws. If the field said "success" but the code
        // was empty, mPasswordUpdated is already true when this throws.
        if(mAuthCode == null || mAuthCode.isEmpty()){
            IUSResponse challengeContainer = new IUSResponse(response.getContent(), IdentityServerException.IdentityServerErrorOperationContext.ForcedUpdatePassword, false);
            throw IdentityServerException.createIdentityServerException(response.getStatusCode(), getAndroidContext(), challengeContainer);
        }

    }

    /**
     * The challenge value to be sent to the web service.
     *
     * @param challengeValue - The challenge value, can be mfa answer, secondary email, secondary mobile, MFA Token
     */
    public void setChallengeValue( String challengeValue ){
        this.mChallengeValue = challengeValue;
    }
}
