/*
 * Runs the phone-confirmation request as an AuthorizationTask and reports the outcome to a
 * ConfirmationRequestHandler. doInBackground holds the shared lock while it builds a
 * ConfirmationRequestTransaction, sends the request through the client's HttpClient and lets the
 * transaction handle the reply. It then reads the expected code length from the body.
 * onPostExecute passes the phone number, code length and any error to the handler.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.phoneverification.confirmationrequest;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.ConfirmationRequestHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.util.CommonUtil;

import java.net.URL;

import org.json.JSONObject;

public class ConfirmationRequestAsyncTask
        extends AuthorizationTask<ConfirmationRequestAsyncTask.TaskArgs, Void, ConfirmationRequestAsyncTask.Result> {

    private ConfirmationRequestHandler mConfirmationRequestHandler;

    public ConfirmationRequestAsyncTask(ConfirmationRequestHandler confirmationRequestHandler) {
        mConfirmationRequestHandler = confirmationRequestHandler;
    }

    @Override
    protected void onPostExecute(Result result) {
        // With no handler the result is dropped.
        if (mConfirmationRequestHandler != null) {
            // When error is non-null, codeLength is 0 and phoneNumber is null, because both are
            // assigned only at the end of the try block.
            mConfirmationRequestHandler.confirmationRequestCompleted(result.phoneNumber, result.codeLength, result.error);
        }
    }

    @Override
    protected Result doInBackground(TaskArgs... taskArgs) {
        Result result = new Result();

        // Tasks that lock on the same synchronization object run these network steps one at a
        // time.
        synchronized (getSynchronization()) {
            try {
                TaskArgs taskArg = taskArgs[0];

                String intuitSessionId = taskArg.riskProfilingSessionId;
                String intuitErrorContext = taskArg.riskProfilingErrorContext;
                // Runs before the cast to AuthorizationClient below. Anything thrown from here on
                // is caught and stored in result.error.
                CommonUtil.validateAuthorizationClientType(taskArg.authorizationClient,
                        getClass().getSimpleName());
                ConfirmationRequestTransaction confirmationRequestTransaction = new ConfirmationRequestTransaction(
                        (AuthorizationClient) taskArg.authorizationClient,
                        intuitSessionId,
                        intuitErrorContext);

                confirmationRequestTransaction.setChallengeType(taskArg.challengeType);
                HttpClient.Request request = confirmationRequestTransaction
                        .generateRequest(taskArg.accountsServerBaseUrl);
                HttpClient.Response response = taskArg.authorizationClient.getHttpClient().sendHttpRequest(request);
                // If this throws, the body parsing below is skipped and the exception becomes the
                // result's error.
                confirmationRequestTransaction.handleResponse(response);

                // Reads tokenFormat.minLength from the UTF-8 body, defaulting to "6" when the key
                // is absent. For example, {"tokenFormat":{"minLength":"8"}} gives 8. If
                // tokenFormat is missing, optJSONObject returns null and the call throws, and a
                // non-numeric value makes parseInt throw; both end up in result.error.
                result.codeLength = Integer.parseInt(new JSONObject(new String(response.getContent(),
                        "UTF8"))
                        .optJSONObject("tokenFormat")
                        .optString("minLength", "6"));
                result.phoneNumber = taskArg.phoneNumber;

            } catch (Exception ex) {
                result.error = ex;
            }
        }

        return result;
    }

    public static class TaskArgs {
        public String phoneNumber;
        public BaseMFATransaction.ChallengeType challengeType;
        public URL accountsServerBaseUrl;
        public AuthorizationClientInternal authorizationClient;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
    }

    public static class Result {
        public String phoneNumber;
        public int codeLength;

        public Exception error;
    }
}
