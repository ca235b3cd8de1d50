/*
 * Runs one evaluate-authorization call off the main thread and hands the outcome to a completion
 * handler. doInBackground builds the transaction from the first TaskArgs, generates and sends the
 * request, parses the reply, and stores either the parsed response or the caught exception in a
 * Result. onPostExecute then calls the handler's success or failure method based on whether an
 * error was recorded.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.evalauth;

import com.intuit.spc.authorization.handshake.EvalAuthCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;

import java.net.URL;
import java.util.List;

public class EvalAuthAsyncTask extends AuthorizationTask<EvalAuthAsyncTask.TaskArgs, Void, EvalAuthAsyncTask.Result> {



    /**
     * Holds either the parsed response or the error. The error field alone decides which handler
     * method is called.
     */
    public static class Result {
        EvalAuthResponse.Response response;
        Exception error;

    }

    private EvalAuthCompletionHandler mEvalAuthCompletionHandler;
    public EvalAuthAsyncTask(EvalAuthCompletionHandler evalAuthCompletionHandler) {
         mEvalAuthCompletionHandler = evalAuthCompletionHandler;
    }

    @Override
    protected void onPostExecute(EvalAuthAsyncTask.Result result) {
        // With no handler, the result is dropped silently.
        if (null == mEvalAuthCompletionHandler) {
            return;
        }
            if (null == result.error) {
                mEvalAuthCompletionHandler.evalAuthCompleted(result.response);
            } else {
                mEvalAuthCompletionHandler.evalAuthFailed(result.error);
            }
    }

    @Override
    protected EvalAuthAsyncTask.Result doInBackground(TaskArgs... taskArgs) {
        final Result result = new Result();
        // Holds the shared synchronization object across the whole build, send and parse, so such
        // calls run one at a time.
        synchronized (getSynchronization()) {
            try {
                // Only the first argument set is used. Any others passed in are ignored.
                TaskArgs args = taskArgs[0];
                String riskProfilingSessionId = args.riskProfilingSessionId;
                String riskProfilingErrorContext = args.riskProfilingErrorContext;
                EvalAuthTransaction evaluateAuth = EvalAuthTransaction.newInstance(args.authorizationClient, riskProfilingSessionId,
                        riskProfilingErrorContext);
                evaluateAuth.setTargetAAL(args.targetAAL);
                evaluateAuth.setPolicyNames(args.policyNames);
                evaluateAuth.setCaptchaToken(args.captchaToken);
                final HttpClient.Request request = evaluateAuth.generateRequest(args.accessServerBaseUrl);
                final HttpClient.Response response = args.authorizationClient.getHttpClient().sendHttpRequest(request);
                evaluateAuth.handleResponse(response);

                result.response = evaluateAuth.getEvalAuthResponse();

            } catch (Exception e) {
                result.error = e;
            }

        }
        return result;
    }

    public static class TaskArgs {
        public String accessToken;
        public Integer targetAAL;
        public List<String> policyNames;
        public String captchaToken;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
        public URL accessServerBaseUrl;
        public AuthorizationClientInternal authorizationClient;
    }
}
