package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifysigninchallengecode;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.VerifySignInChallengeCodeCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstokenfromauthcode.RequestAccessTokenFromAuthCodeTransaction;
import com.intuit.spc.authorization.util.CommonUtil;

import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * An asynchronous task for verifying a challenge code.
 */
public class VerifySignInChallengeCodeAsyncTask
        extends AuthorizationTask<VerifySignInChallengeCodeAsyncTask.TaskArgs, Void, VerifySignInChallengeCodeAsyncTask.Result> {

    /**
     * May be null, in which case onPostExecute drops the result.
     */
    private VerifySignInChallengeCodeCompletionHandler verifySignInChallengeCodeCompletionHandler;

    public VerifySignInChallengeCodeCompletionHandler getVerifySignInChallengeCodeCompletionHandler() {
        return verifySignInChallengeCodeCompletionHandler;
    }

    public void setVerifySignInChallengeCodeCompletionHandler(
            VerifySignInChallengeCodeCompletionHandler verifySignInChallengeCodeCompletionHandler) {
        this.verifySignInChallengeCodeCompletionHandler = verifySignInChallengeCodeCompletionHandler;
    }

    /**
     * Only args[0] is read. Any exception, including one from an empty args array, is stored in
     * result.error rather than thrown. Both requests run while holding the lock from
     * getSynchronization().
     */
    @Override
    protected Result doInBackground(TaskArgs... args) {

        Result result = new Result();

        synchronized (getSynchronization()) {

            try {

                VerifySignInChallengeCodeAsyncTask.TaskArgs taskArg = args[0];

                // Checked before the casts to AuthorizationClient below.
                CommonUtil.validateAuthorizationClientType(taskArg.authorizationClient,
                        getClass().getSimpleName());
                // Set before any request, so failed results still carry the username.
                result.username = taskArg.authorizationClient.getSecureData().getUsername();

                VerifySignInChallengeCodeTransaction verifySignInChallengeCodeTransaction = new VerifySignInChallengeCodeTransaction(
                        (AuthorizationClient) taskArg.authorizationClient, taskArg.intuitSessionId, taskArg.intuitErrorContext);

                verifySignInChallengeCodeTransaction.setChallengeType(taskArg.challengeType);

                verifySignInChallengeCodeTransaction
                        .setAccessToken(taskArg.authorizationClient.getSecureData().getAccessToken());

                verifySignInChallengeCodeTransaction.setConfirmationId(taskArg.confirmationId);
                verifySignInChallengeCodeTransaction.setUpdatePasswordRequired(taskArg.updatePasswordRequired);

                // Have the transaction generate the request
                HttpClient.Request request = verifySignInChallengeCodeTransaction
                        .generateRequest(taskArg.accessServerBaseUrl);

                // Send the request
                HttpClient.Response response = taskArg.authorizationClient.getHttpClient().sendHttpRequest(request);

                // Handle the response
                verifySignInChallengeCodeTransaction.handleResponse(response);

                // Read after handleResponse, which can overwrite the caller's
                // updatePasswordRequired from a PWD_RESET challenge option in the response.
                result.updatePasswordRequired = verifySignInChallengeCodeTransaction.isUpdatePasswordRequired();
                result.requiresEvaluation = verifySignInChallengeCodeTransaction.requiresEvaluation();

                // The auth code from the verify call is exchanged for tokens at the auth server,
                // not at the access server used for the first request.
                if (verifySignInChallengeCodeTransaction.verificationPassed()) {
                    result.challengeCodePassed = true;

                    RequestAccessTokenFromAuthCodeTransaction requestAccessTokenFromAuthCodeTransaction = new RequestAccessTokenFromAuthCodeTransaction(
                            (AuthorizationClient) taskArg.authorizationClient);
                    // Restricted mode applies only when a password update is required and the
                    // caller allows it.
                    requestAccessTokenFromAuthCodeTransaction.setRestrictedMode(result.updatePasswordRequired && taskArg.allowRestrictedMode);
                    requestAccessTokenFromAuthCodeTransaction
                            .setAuthorizationCode(verifySignInChallengeCodeTransaction.getAuthCode());

                    HttpClient.Request accessTokenRequestFromAuthCode = requestAccessTokenFromAuthCodeTransaction
                            .generateRequest(taskArg.authServerBaseUrl);
                    HttpClient.Response responseFromAccessRequestFromAuthCode = taskArg.authorizationClient
                            .getHttpClient()
                            .sendHttpRequest(accessTokenRequestFromAuthCode);

                    requestAccessTokenFromAuthCodeTransaction.handleResponse(responseFromAccessRequestFromAuthCode);
                    result.scopes = requestAccessTokenFromAuthCodeTransaction.getScopes();

                } else {
                    // Reached for any status other than 200, for a non-JSON response and for a 200
                    // whose error is not SUCCESS. The error is built from the first response's
                    // body and status.
                    IUSResponse iusResponse = new IUSResponse(response.getContent(),
                            IdentityServerException.IdentityServerErrorOperationContext.VerifyChallengeCode,
                            false);
                    IdentityServerException identityServerException = IdentityServerException
                            .createIdentityServerException(response.getStatusCode(), taskArg.authorizationClient
                                    .getContext(), iusResponse);
                    result.error = identityServerException;
                }

            } catch (Exception ex) {
                result.error = ex;
            }
        }

        return result;
    }

    /**
     * Only result.error picks the callback. If the token exchange throws after verification
     * passed, the failure callback gets a result with challengeCodePassed true.
     */
    @Override
    protected void onPostExecute(Result result) {
        if (getVerifySignInChallengeCodeCompletionHandler() != null) {

            if (result.error != null) {
                getVerifySignInChallengeCodeCompletionHandler().verifySignInChallengeCodeFailed(result);
            } else {
                getVerifySignInChallengeCodeCompletionHandler().verifySignInChallengeCodePassed(result);
            }
        }
    }

    /**
     * The arguments for the task.
     */
    public static class TaskArgs {

        /**
         * The challenge type for verifying the code.
         */
        public BaseMFATransaction.ChallengeType challengeType;

        /**
         * The confirmation ID for the transaction.
         */
        public String confirmationId;

        /**
         * Whether updating the password is required after code verification occurs.
         */
        public boolean updatePasswordRequired = false;

        /**
         * Whether restricted mode is allowed.
         */
        public boolean allowRestrictedMode;

        /**
         * The base URL of the authorization server that will perform the requests.
         */
        public URL authServerBaseUrl;

        /**
         * The base URL of the access server that will perform the requests.
         */
        public URL accessServerBaseUrl;

        /**
         * The AuthorizationClient that will be used to perform the requests.
         */
        public AuthorizationClientInternal authorizationClient;

        /**
         * The Intuit session ID for the transaction.
         */
        public String intuitSessionId;

        /**
         * The Intuit error context for the transaction.
         */
        public String intuitErrorContext;

    }

    /**
     * Represents the results from a challenge code verification.
     */
    public static class Result {

        /**
         * The username for the customer.
         */
        public String username;

        /**
         * Whether challenge code verification was successful.
         */
        public boolean challengeCodePassed = false;

        /**
         * The authorization code for the customer.
         */
        public String authCode;

        /**
         * Whether the password must be either reset or changed.
         */
        public boolean updatePasswordRequired = false;

        /**
         * Whether the customer requires evaluation before proceeding.
         */
        public boolean requiresEvaluation = false;

        /**
         * A list of challenge options available to the customer.
         */
        public List<ChallengeOption> challengeOptions;

        /**
         * The scopes associated with this authorization code.
         */
        public Collection<String> scopes;

        /**
         * An exception that occurred during code verification.
         */
        public Exception error;
    }

}
