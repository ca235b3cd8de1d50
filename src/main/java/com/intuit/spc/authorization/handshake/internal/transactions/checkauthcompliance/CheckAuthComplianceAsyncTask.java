package com.intuit.spc.authorization.handshake.internal.transactions.checkauthcompliance;

import com.intuit.spc.authorization.handshake.CheckAuthComplianceCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;

import java.net.URL;
import java.util.List;

/**
 * AsyncTask implementation of the Check Auth Compliance API
 */
public class CheckAuthComplianceAsyncTask extends AuthorizationTask<CheckAuthComplianceAsyncTask.TaskArgs, Void, CheckAuthComplianceAsyncTask.Result> {

    /**
     * Methods to invoke and pass results of the check can be performed
     */
    private CheckAuthComplianceCompletionHandler mCheckAuthComplianceCompletionHandler;

    /**
     * Arguments for the async task.
     */
    public static class TaskArgs {
        public AuthorizationClientInternal authorizationClient;
        public URL accessServerBaseUrl;
        public String accessToken;
        /**
         * Boxed so that null can mean no target level, in which case the request body leaves the
         * key out.
         */
        public Integer targetAAL;
        /**
         * A null or empty list sends no policies key at all.
         */
        public List<String> policyNames;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
    }

    /**
     * Result of the Check Auth Compliance task.
     */
    public static class Result {
        public boolean isCompliant;
        public Exception error;
    }

    /**
     * Callback to register so the consumer can get the details of the process
     *
     * @param checkAuthComplianceCompletionHandler
     *          Handler methods to invoke
     */
    public void setCheckAuthComplianceCompletionHandler(CheckAuthComplianceCompletionHandler checkAuthComplianceCompletionHandler) {
        // Must be set before the task finishes, because onPostExecute calls the handler without
        // checking for null.
        mCheckAuthComplianceCompletionHandler = checkAuthComplianceCompletionHandler;
    }


    /**
     * Called when the Check Auth Compliance task completes
     */
    @Override
    protected void onPostExecute(Result result) {
        // An error takes priority, and isCompliant is then not reported (it stays at its default
        // false).
        if (result.error != null) {
            mCheckAuthComplianceCompletionHandler.checkAuthComplianceFailed(result.error);
        } else {
            mCheckAuthComplianceCompletionHandler.checkAuthComplianceCompleted(result.isCompliant);
        }
    }


    @Override
    protected Result doInBackground(TaskArgs... taskArgs) {
        Result result = new Result();

        // These steps should be a critical section for this task instance, so obtain a synchronization lock.
        synchronized (getSynchronization()) {
            try {
                // Only the first argument is read. An empty array throws inside the try and is
                // reported as the error result.
                TaskArgs args = taskArgs[0];

                // Prepare the Check Auth Compliance transaction
                CheckAuthComplianceTransaction checkAuthCompliance = CheckAuthComplianceTransaction.newInstance(args.authorizationClient, args.riskProfilingSessionId, args.riskProfilingErrorContext);
                // Set the target auth assurance level in the request
                checkAuthCompliance.setTargetAAL(args.targetAAL);
                // Set the policies in the request
                checkAuthCompliance.setPolicyNames(args.policyNames);
                // Generate the request using the base URL
                HttpClient.Request request = checkAuthCompliance.generateRequest(args.accessServerBaseUrl);
                // Send the request to the specified server
                HttpClient.Response response = args.authorizationClient.getHttpClient().sendHttpRequest(request);
                // Handle the response from the server
                checkAuthCompliance.handleResponse(response);
                // Get the compliance flag
                result.isCompliant = checkAuthCompliance.isCompliant();
            } catch (Exception e) {
                // Pass the failure on to the completion handler
                result.error = e;
            }
        }

        // This is never null, so onPostExecute can read its fields directly.
        return result;
    }
}
