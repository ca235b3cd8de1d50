/*
 * Runs a full FIDO sign-in on a background thread and reports the outcome to an
 * AuthenticationCompletionHandler. doInBackground chains the steps under one lock. It gets an
 * access token from the authorization server, then sends the adapter's init message to the access
 * server. The adapter processes the server's reply while the user is prompted, and the resulting
 * message goes out in the finish request. Finally the finish message goes back to the adapter and
 * the returned OAuth2 code is exchanged for tokens. Failures are caught and stored in
 * Result.error, which onPostExecute turns into a success or failure callback.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthenticationCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.fido.FidoController;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsAdapter;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstoken.RequestAccessTokenTransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstokenfromauthcode.RequestAccessTokenFromAuthCodeTransaction;
import com.intuit.spc.authorization.util.FidoUtil;
import com.noknok.android.client.appsdk.ResultType;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class FidoAuthenticationAsyncTask extends AuthorizationTask<FidoAuthenticationAsyncTask.TaskArgs, Void, FidoAuthenticationAsyncTask.Result> {
    /**
     * May be null; the post-execute and cancel callbacks check for it before use.
     */
    private AuthenticationCompletionHandler authenticationCompletionHandler;

    /**
     * Held weakly so the task does not keep the activity alive. Each activity.get() may therefore
     * return null, and that null is passed to the adapter unchanged.
     */
    private WeakReference<FragmentActivity> activity;

    public FidoAuthenticationAsyncTask(
            AuthenticationCompletionHandler authenticationCompletionHandler,
            FragmentActivity activity) {
        this.authenticationCompletionHandler = authenticationCompletionHandler;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    protected void onPostExecute(Result result) {
        FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                "Post Execute for " + result.authenticatorType.getPolicyId() + " authenticator.");
        if (authenticationCompletionHandler != null) {
            if (result.error == null) {
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                        "Success for " + result.authenticatorType.getPolicyId() + " authenticator.");
                authenticationCompletionHandler.authenticationCompleted();
            } else {
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                        "Failure for " + result.authenticatorType.getPolicyId() + " authenticator.");
                authenticationCompletionHandler.authenticationFailed(result);
            }
        }
    }

    @Override
    protected void onCancelled(@Nullable Result result) {
        if (authenticationCompletionHandler != null) {
            String authenticatorTypeText;
            if (result != null) {

                if (result.authenticatorType != null) {
                    authenticatorTypeText = result.authenticatorType.getPolicyId();
                } else {
                    authenticatorTypeText = "<authenticatorType is null in onCancelled>";
                }
            } else {
                authenticatorTypeText = "<result is null in onCancelled>";
            }

            FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                    "Authentication task cancelled for " + authenticatorTypeText + " authenticator.");
            authenticationCompletionHandler.authenticationCancelled();
        }
    }

    @Override
    protected Result doInBackground(TaskArgs... taskArgs) {
        // Created before the try so that the authenticator type and any error recorded in the
        // catch blocks still reach onPostExecute.
        Result result = new Result();
        // The whole exchange holds the lock from getSynchronization(), so other code locking the
        // same object waits until this result is built.
        synchronized (getSynchronization()) {
            // Only the first TaskArgs element is read; any further arguments are ignored.
            TaskArgs args = taskArgs[0];

            NokNokLabsAdapter nokNokLabsAdapter = FidoController.getInstance().nokNokLabsAdapter;
            try {
                /*
                Authentication
                 */
                result.authenticatorType = args.authenticatorType;
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                        "Starting for " + result.authenticatorType.getPolicyId() + " authenticator.");

                // This access token becomes the bearer token for both the init and finish calls.
                // Both token calls use authorizationServerBaseUrl, while init and finish use
                // accessServerBaseUrl.
                RequestAccessTokenTransaction requestAccessTokenTransaction = new RequestAccessTokenTransaction(args.authorizationClient);
                HttpClient.Request requestAccessTokenRequest = requestAccessTokenTransaction.generateRequest(args.authorizationServerBaseUrl);
                HttpClient.Response requestAccessTokenResponse = args.authorizationClient.getHttpClient().sendHttpRequest(requestAccessTokenRequest);
                // The flag only needs to be set before handleResponse, the call that processes the
                // token response; setting it after the send is enough.
                requestAccessTokenTransaction.setPersistAccessTokenResponseData(false);
                requestAccessTokenTransaction.handleResponse(requestAccessTokenResponse);

                // start the init transaction
                AuthenticationInitTransaction authenticationInitTransaction = new AuthenticationInitTransaction(args.authorizationClient, args.riskProfilingSessionId, args.riskProfilingErrorContext);
                authenticationInitTransaction.setAccessToken(requestAccessTokenTransaction.getRequestAccessTokenResponse().getAccessToken());
                authenticationInitTransaction.setAuthenticatorType(args.authenticatorType);
                // The adapter builds the init request message from the activity before this step's
                // network call.
                authenticationInitTransaction.setRequestMessage(nokNokLabsAdapter.retrieveAuthenticationInitMessage(activity.get()));     // build the init request msg
                HttpClient.Request authenticationInitRequest = authenticationInitTransaction.generateRequest(args.accessServerBaseUrl);
                HttpClient.Response authenticationInitResponse = args.authorizationClient.getHttpClient().sendHttpRequest(authenticationInitRequest);
                authenticationInitTransaction.handleResponse(authenticationInitResponse);

                // now start the finish request transaction
                AuthenticationFinishTransaction authenticationFinishTransaction = new AuthenticationFinishTransaction(args.authorizationClient, args.riskProfilingSessionId, args.riskProfilingErrorContext);
                authenticationFinishTransaction.setOfferringInfo(args.offerringInfo);
                authenticationFinishTransaction.setAccessToken(requestAccessTokenTransaction.getRequestAccessTokenResponse().getAccessToken());
                authenticationFinishTransaction.setAuthenticatorType(args.authenticatorType);

                // send the init request message from server to NKNL lib and get a response
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(), "Prompting user with authentication challenge.");
                // Prompted and dismissed bracket the adapter call that shows the authenticator UI.
                // Dismissed is called even if processResponse throws.
                authenticationCompletionHandler.authenticationPrompted();
                String authenticationFinishRequestMessage;
                try {
                    // A NokNokLabsResultException thrown here skips all later steps and is handled
                    // in the catch below, after the dismissed callback has run.
                    authenticationFinishRequestMessage =
                            nokNokLabsAdapter.processResponse(activity.get(), authenticationInitTransaction.getAuthenticationInitResponse().getMessage());
                } finally {
                    authenticationCompletionHandler.authenticationPromptDismissed();
                }

                /*
                Finish
                 */
                authenticationFinishTransaction.setRequestMessage(authenticationFinishRequestMessage);
                // The captcha token from the arguments goes only on the finish request; the init
                // request never carries one.
                authenticationFinishTransaction.setCaptchaToken(args.captchaToken);
                HttpClient.Request authenticationFinishRequest = authenticationFinishTransaction.generateRequest(args.accessServerBaseUrl);
                HttpClient.Response authenticationFinishResponse = args.authorizationClient.getHttpClient().sendHttpRequest(authenticationFinishRequest);
                authenticationFinishTransaction.handleResponse(authenticationFinishResponse);
                result.authenticationFinishResponse = authenticationFinishTransaction.getAuthenticationFinishResponse();

                /*
                OAuth
                 */
                if (result.authenticationFinishResponse != null) {
                    // The server's finish message goes back to the adapter. Its return value is
                    // ignored, but an exception from it still stops the run before the token
                    // exchange.
                    nokNokLabsAdapter.processResponse(activity.get(), result.authenticationFinishResponse.getMessage());
                    // With no OAuth2 code response, the task records an "OAuth Failed" error, so
                    // onPostExecute reports failure even though the finish call returned.
                    if (result.authenticationFinishResponse.getoAuth2CodeResponse() != null) {
                        RequestAccessTokenFromAuthCodeTransaction accessTokenFromAuthCodeTransaction = new RequestAccessTokenFromAuthCodeTransaction(args.authorizationClient);
                        // The code from the finish response is exchanged at the authorization
                        // server, and the optional expiration overrides from the arguments are
                        // passed through unchanged.
                        accessTokenFromAuthCodeTransaction.setAuthorizationCode(result.authenticationFinishResponse.getoAuth2CodeResponse().getCode());
                        accessTokenFromAuthCodeTransaction.setAccessTokenExpirationOverride(args.accessTokenExpirationOverride);
                        accessTokenFromAuthCodeTransaction.setRefreshTokenExpirationOverride(args.refreshTokenExpirationOverride);
                        HttpClient.Request accessTokenFromAuthCodeRequest = accessTokenFromAuthCodeTransaction.generateRequest(args.authorizationServerBaseUrl);
                        HttpClient.Response accessTokenFromAuthCodeResponse = args.authorizationClient.getHttpClient().sendHttpRequest(accessTokenFromAuthCodeRequest);
                        accessTokenFromAuthCodeTransaction.handleResponseForFido(accessTokenFromAuthCodeResponse);
                        // Set only after handleResponseForFido returns without throwing, so a
                        // failed exchange leaves the previous sign-in time in place.
                        args.authorizationClient.setLastSignInDateTime(new Date());
                        // Scopes granted by the exchange are copied into the Result; every failure
                        // path leaves them null.
                        result.scopes = accessTokenFromAuthCodeTransaction.getScopes();

                        accessTokenFromAuthCodeTransaction.rebindRealmIfNeeded();
                    } else {
                        FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(), "OAuth Failed.");
                        result.error = new Exception("OAuth Failed");
                    }
                }
            } catch(NokNokLabsResultException nnle) {
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(), "Error: " + nnle.getMessage());
                // Only these two result types delete the local FIDO data and registration; any
                // other adapter error is just logged and returned.
                if (nnle.getResultType() == ResultType.USER_NOT_ENROLLED || nnle.getResultType() == ResultType.KEY_DISAPPEARED_PERMANENTLY) {
                    try{
                        FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(),
                                "Calling deleteFidoDataAndLocalRegistration() due to '" + nnle.getResultType().name() + "' error.");

                        args.authorizationClient.deleteFidoDataAndLocalRegistration();
                    }catch (Exception ex){
                        FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(), "Error clearing fido data: " + ex.getMessage());
                        Logger.getInstance().logError("Unable to clear Fido Registration Data: " + nnle.getLocalizedMessage());
                        Logger.getInstance().log(nnle);
                    }
                }

                Logger.getInstance().log(nnle);
                result.error = nnle;
            } catch (Exception e) {
                FidoUtil.INSTANCE.logMessage(FidoAuthenticationAsyncTask.this.getClass().getSimpleName(), "Error: " + e.getMessage());
                Logger.getInstance().log(e);
                result.error = e;
            }

            return result;
        }
    }

    /**
     * Outcome passed from doInBackground to onPostExecute or onCancelled. error is null on
     * success, and authenticationFinishResponse and scopes are filled only as far as the steps
     * got.
     */
    public static class Result {
        public FidoAuthenticatorType authenticatorType;
        public boolean isPrimary = true;

        public Exception error;
        public AuthenticationFinishResponse authenticationFinishResponse;
        public Collection<String> scopes;
    }

    /**
     * Inputs for one run, read only through the first element of the varargs array.
     */
    public static class TaskArgs {
        public AuthorizationClient authorizationClient;
        public URL authorizationServerBaseUrl;
        public URL accessServerBaseUrl;
        public Long accessTokenExpirationOverride;
        public Long refreshTokenExpirationOverride;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
        public String captchaToken;
        public String reason; // Not used for fido
        public FidoAuthenticatorType authenticatorType;
        /**
         * Package-private, so only code in this package can set it; the task copies it onto the
         * finish transaction.
         */
        Map<String, String> offerringInfo;
    }
}
