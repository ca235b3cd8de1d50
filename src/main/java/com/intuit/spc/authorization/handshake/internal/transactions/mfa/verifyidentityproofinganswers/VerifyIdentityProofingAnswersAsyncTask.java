package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.VerifyIdentityProofingAnswersCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.IUSResponse;
import com.intuit.spc.authorization.handshake.internal.transactions.requestaccesstokenfromauthcode.RequestAccessTokenFromAuthCodeTransaction;
import com.intuit.spc.authorization.mfa.data.IdentityProofingQuestionAnswerSet;
import com.intuit.spc.authorization.util.CommonUtil;

import java.net.URL;
import java.util.Collection;

/**
 * Runs two requests in order: grades the identity proofing answers at the accounts server, then
 * exchanges the returned auth code for an access token at the auth server.
 */
public class VerifyIdentityProofingAnswersAsyncTask
        extends
        AuthorizationTask<VerifyIdentityProofingAnswersAsyncTask.TaskArgs, Void, VerifyIdentityProofingAnswersAsyncTask.Result>
{
    private VerifyIdentityProofingAnswersCompletionHandler verifyIdentityProofingAnswersCompletionHandler;

    public VerifyIdentityProofingAnswersCompletionHandler getVerifyIdentityProofingAnswersCompletionHandler()
    {
        return verifyIdentityProofingAnswersCompletionHandler;
    }

    public void setVerifyIdentityProofingAnswersCompletionHandler(VerifyIdentityProofingAnswersCompletionHandler verifyIdentityProofingAnswersCompletionHandler)
    {
        this.verifyIdentityProofingAnswersCompletionHandler = verifyIdentityProofingAnswersCompletionHandler;
    }

    /**
     * Contains parameters to {@link #doInBackground(TaskArgs...)}.
     */
    public static class TaskArgs
    {
        /**
         * The authorization client verifying identity proofing answers.
         */
        public AuthorizationClientInternal authorizationClient;

        /**
         * The base URL of a server used to access an authorization server.
         */
        public URL authServerBaseUrl;

        /**
         * The base URL of a server used to access an accounts server.
         */
        public URL accountsServerBaseUrl;

        /**
         * A session ID used to associate requests from a single operation with each other for
         * logging purposes.
         */
        public String intuitSessionId;

        /**
         * An error context used to associate an error encountered during an operation with other
         * information related to why an operation was performed, and is used only if an error
         * occurs during the operation.
         */
        public String intuitErrorContext;

        /**
         * A set of identity proofing questions, including answers and choices.
         */
        public IdentityProofingQuestionAnswerSet questionSet;

        /**
         * Sent as the intuit_pwd_reset header; doInBackground overwrites it with the value the
         * grading response settles on.
         */
        public boolean updatePasswordRequired = false;
    }

    /**
     * Contains results from {@link #doInBackground(TaskArgs...)}.
     */
    public static class Result
    {
        /**
         * An error resulting from verifying the answers or requesting an access token.
         * Is null on success.
         */
        public Exception error;

        /**
         * A collection of permission scopes returned with the access token.
         */
        public Collection<String> scopes;

        /**
         * A name used by an end user to log in.
         */
        public String username;

        /**
         * Whether the grading response requires a password update; the same value puts the token
         * request in restricted mode.
         */
        public boolean updatePasswordRequired = false;

        /**
         * True only when grading passed and the response carried intuit_requires_evaluation set to
         * true.
         */
        public boolean requiresEvaluation = false;
    }

    @Override
    protected Result doInBackground(TaskArgs... args)
    {
        Result result = new Result();

        // Both requests run under the shared lock, so the grading and the token exchange are not
        // interleaved with other work locking the same object.
        synchronized (getSynchronization()) {
            // Every exception, including the failed-grading one thrown below, ends up in
            // result.error.
            try {
                TaskArgs taskArgs = args[0];
                // Must pass before the casts to AuthorizationClient below.
                CommonUtil.validateAuthorizationClientType(taskArgs.authorizationClient, getClass().getSimpleName());

                VerifyIdentityProofingAnswersTransaction verifyIdentityProofingAnswersTransaction = new VerifyIdentityProofingAnswersTransaction(
                        (AuthorizationClient) taskArgs.authorizationClient, taskArgs.intuitSessionId, taskArgs.intuitErrorContext);

                verifyIdentityProofingAnswersTransaction.setAccessToken(taskArgs.authorizationClient.getSecureData().getAccessToken());
                verifyIdentityProofingAnswersTransaction.setIdentityProofingQuestionAnswerSet(taskArgs.questionSet);
                verifyIdentityProofingAnswersTransaction.setUpdatePasswordRequired(taskArgs.updatePasswordRequired);

                // Grading goes to the accounts server; only the token exchange below uses
                // authServerBaseUrl.
                HttpClient.Request verifyIdentityRequest = verifyIdentityProofingAnswersTransaction.generateRequest(taskArgs.accountsServerBaseUrl);
                HttpClient.Response verifyIdentityResponse = taskArgs.authorizationClient.getHttpClient().sendHttpRequest(verifyIdentityRequest);
                verifyIdentityProofingAnswersTransaction.handleResponse(verifyIdentityResponse);
                // Written back so the token request below uses the value from the grading
                // response, not the caller's.
                taskArgs.updatePasswordRequired = verifyIdentityProofingAnswersTransaction.isUpdatePasswordRequired();
                // Set before the pass check, so the failure handler also sees these flags.
                result.updatePasswordRequired = taskArgs.updatePasswordRequired;
                result.requiresEvaluation = verifyIdentityProofingAnswersTransaction.requiresEvaluation();

                // Grading fails for a non-200 status or a 200 body whose error field is not
                // SUCCESS; the exception is built from the grading body and status.
                if (!verifyIdentityProofingAnswersTransaction.verificationPassed())
                {
                    IUSResponse iusResponse = new IUSResponse(
                            verifyIdentityResponse.getContent(),
                            IdentityServerException.IdentityServerErrorOperationContext.VerifyIdentityProofingAnswers, false);
                    throw IdentityServerException.createIdentityServerException(
                            verifyIdentityResponse.getStatusCode(), taskArgs.authorizationClient.getContext(), iusResponse);
                }

                // Call request access token from auth code
                RequestAccessTokenFromAuthCodeTransaction requestAccessTokenTransaction =
                        new RequestAccessTokenFromAuthCodeTransaction(
                                (AuthorizationClient) taskArgs.authorizationClient);
                // Restricted mode follows the password-update flag from grading.
                requestAccessTokenTransaction.setRestrictedMode(taskArgs.updatePasswordRequired);
                // The auth code is the code field of the grading response.
                requestAccessTokenTransaction.setAuthorizationCode(verifyIdentityProofingAnswersTransaction.getAuthCode());
                HttpClient.Request requestAccessTokenRequest =
                        requestAccessTokenTransaction.generateRequest(taskArgs.authServerBaseUrl);
                HttpClient.Response requestAccessTokenResponse = taskArgs.authorizationClient.getHttpClient().sendHttpRequest(requestAccessTokenRequest);
                requestAccessTokenTransaction.handleResponse(requestAccessTokenResponse);

                result.scopes = requestAccessTokenTransaction.getScopes();
                result.username = taskArgs.authorizationClient.getSecureData().getUsername();
            }
            catch (Exception error)
            {
                result.error = error;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result)
    {
        // With no handler set, the result is dropped.
        if (null != getVerifyIdentityProofingAnswersCompletionHandler()) {
            if (null != result.error) {
                // The whole Result goes to the failure handler, so updatePasswordRequired and
                // requiresEvaluation set before the failure are visible there.
                getVerifyIdentityProofingAnswersCompletionHandler().verifyIdentityProofingAnswersFailed(result);
            }
            else {
                getVerifyIdentityProofingAnswersCompletionHandler().verifyIdentityProofingAnswersPassed(result);
            }
        }
    }
}
