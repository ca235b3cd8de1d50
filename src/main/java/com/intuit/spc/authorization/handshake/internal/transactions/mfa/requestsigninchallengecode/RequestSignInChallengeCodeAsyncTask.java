package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestsigninchallengecode;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.SignInChallengeCodeCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeToken;
import com.intuit.spc.authorization.util.CommonUtil;

import java.net.URL;

/**
 * Runs the sign-in challenge code request in the background and reports the outcome to the
 * completion handler in onPostExecute.
 */
public class RequestSignInChallengeCodeAsyncTask
        extends
        AuthorizationTask<RequestSignInChallengeCodeAsyncTask.TaskArgs, Void, RequestSignInChallengeCodeAsyncTask.Result>
{
    /**
     * A callback that is invoked when the result of the challenge code request is known.
     */
    private SignInChallengeCodeCompletionHandler signInChallengeCodeCompletionHandler;

    public SignInChallengeCodeCompletionHandler getSignInChallengeCodeCompletionHandler()
    {
        return signInChallengeCodeCompletionHandler;
    }

    public void setSignInChallengeCodeCompletionHandler(SignInChallengeCodeCompletionHandler signInChallengeCodeCompletionHandler)
    {
        this.signInChallengeCodeCompletionHandler = signInChallengeCodeCompletionHandler;
    }

    /**
     * Contains parameters to {@link #doInBackground(TaskArgs...)}.
     */
    public static class TaskArgs
    {
        /**
         * The authorization client attempting to make a challenge code request.
         */
        public AuthorizationClientInternal authorizationClient;

        /**
         * The base URL of a server used to access an authorization server.
         */
        public URL accessServerBaseUrl;

        /**
         * A risk profiling session ID attached to a calling transaction.
         */
        public String riskProfilingSessionId;

        /**
         * A risk profiling error context attached to a calling transaction.
         */
        public String riskProfilingErrorContext;

        /**
         * Challenge token.
         */
        public ChallengeToken challengeToken;
    }

    /**
     * Contains results from {@link #doInBackground(TaskArgs...)}.
     */
    public static class Result
    {
        /**
         * An error resulting from sending the challenge code request. Is null on success.
         */
        public Exception error;

        /**
         * The OTP code length
         */
        public int codeLength;
    }

    @Override
    protected Result doInBackground(TaskArgs... args)
    {
        Result result = new Result();

        // The whole request runs while holding the shared synchronization object, so it never
        // overlaps other work that locks the same object.
        synchronized (getSynchronization()) {
            // Every exception, from a bad argument to a server error, is stored in the result
            // instead of propagating, so onPostExecute always receives a Result.
            try {
                // Only the first argument is used; any others are ignored.
                TaskArgs taskArgs = args[0];
                URL accessServerBaseUrl = taskArgs.accessServerBaseUrl;
                String riskProfilingSessionId = taskArgs.riskProfilingSessionId;
                String riskProfilingErrorContext = taskArgs.riskProfilingErrorContext;

                // Must pass before the cast to AuthorizationClient below.
                CommonUtil.validateAuthorizationClientType(taskArgs.authorizationClient, getClass().getSimpleName());
                RequestSignInChallengeCodeTransaction transaction = new RequestSignInChallengeCodeTransaction(
                        (AuthorizationClient) taskArgs.authorizationClient, riskProfilingSessionId,
                        riskProfilingErrorContext);
                transaction.setChallengeToken(taskArgs.challengeToken);
                // The request is authorized with the access token held in the client's secure data
                // at the time the task runs.
                transaction.setAccessToken(taskArgs.authorizationClient.getSecureData().getAccessToken());
                HttpClient.Request request = transaction.generateRequest(accessServerBaseUrl);

                HttpClient.Response asyncResponse =
                        taskArgs.authorizationClient.getHttpClient().sendHttpRequest(request);
                transaction.handleResponse(asyncResponse);
                // Only reached when every step above succeeded; on any failure codeLength stays 0
                // and the error is reported instead.
                result.codeLength = transaction.getCodeLength();
            } catch (Exception error) {
                result.error = error;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result result)
    {
        // With no handler set, the result is dropped.
        if (null != getSignInChallengeCodeCompletionHandler()) {
            // The error takes precedence, so codeLength is reported only when no error was
            // recorded.
            if (null != result.error) {
                getSignInChallengeCodeCompletionHandler().signInChallengeCodeRequestFailed(result.error);
            }
            else {
                getSignInChallengeCodeCompletionHandler().signInChallengeCodeRequestCompleted(result.codeLength);
            }
        }
    }
}
