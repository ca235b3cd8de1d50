/*
 * Runs the contact info status check in the background and hands the parsed outcome to a
 * completion handler. While holding the task's synchronization lock, doInBackground validates the
 * client and builds and sends the transaction's request. The transaction then screens the status,
 * and the task reads flags and user fields from the JSON body into a Result. Any exception along
 * the way is stored in Result.error rather than thrown. onPostExecute then calls either the failed
 * or the completed handler method, or neither when no handler was given.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.checkcontactinfo;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.CheckContactInfoStatusCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.util.CommonUtil;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask implementation of the Check Contact Info Status API
 */
public class CheckContactInfoStatusAsyncTask extends AuthorizationTask<CheckContactInfoStatusAsyncTask.TaskArgs, Void, CheckContactInfoStatusAsyncTask.Result> {

    /**
     * Methods to invoke and pass results about if contact info can be updated
     */
    private CheckContactInfoStatusCompletionHandler mCheckContactInfoStatusCompletionHandler;

    /**
     * Arguments for the async task.
     */
    public static class TaskArgs {
        public AuthorizationClientInternal authorizationClient;
        public URL accountsServerBaseUrl;
    }

    /**
     * Result of the task.
     */
    public static class Result {
        /**
         * Each flag comes from a top-level boolean in the response body and is false when that key
         * is missing.
         */
        public boolean emailUpdateRequired;
        public boolean phoneUpdateRequired;
        public boolean phoneVerificationRequired;
        public boolean fullNameUpdateRequired;

        /**
         * These are reset to empty strings only after the response has been handled. If anything
         * throws before that point, they stay null, but the result then also carries an error.
         */
        public String email;
        public String username;
        public String firstName;
        public String lastName;
        public String phone;

        /**
         * When non-null, onPostExecute reports only this error and ignores every other field.
         */
        public Exception error;
    }

    /**
     * Callback to register so the consumer can get the details of the process
     *
     * @param checkContactInfoStatusCompletionHandler
     *          Handler methods to invoke
     */
    public CheckContactInfoStatusAsyncTask(CheckContactInfoStatusCompletionHandler checkContactInfoStatusCompletionHandler) {
        // A null handler is allowed, and onPostExecute then silently drops the result.
        mCheckContactInfoStatusCompletionHandler = checkContactInfoStatusCompletionHandler;
    }

    /**
     * Called when the contact info task completes
     */
    @Override
    protected void onPostExecute(Result result) {
        // The error check comes first, so a failed run never reaches the completed callback even
        // if some fields were filled in.
        if (mCheckContactInfoStatusCompletionHandler != null && result.error != null) {
            mCheckContactInfoStatusCompletionHandler.onCheckContactInfoStatusFailed(result.error);
        } else if (mCheckContactInfoStatusCompletionHandler != null) {
            mCheckContactInfoStatusCompletionHandler.onCheckContactInfoStatusCompleted(result.emailUpdateRequired,
                                                                          result.phoneUpdateRequired,
                                                                          result.phoneVerificationRequired,
                                                                          result.fullNameUpdateRequired,
                                                                          result.email,
                                                                          result.username,
                                                                          result.firstName,
                                                                          result.lastName,
                                                                          result.phone);
        }
    }

    @Override
    protected Result doInBackground(TaskArgs... taskArgs) {
        Result result = new Result();

        // These steps should be a critical section for this task instance, so obtain a synchronization lock.
        synchronized (getSynchronization()) {
            try {
                // Only the first argument is read. Calling with no arguments throws an index
                // exception, which is caught below and reported as the error.
                TaskArgs args = taskArgs[0];

                // This runs before the cast to AuthorizationClient on the next statement. Anything
                // it throws ends up in result.error like every other failure here.
                CommonUtil.validateAuthorizationClientType(args.authorizationClient, getClass().getSimpleName());

                // Prepare contact info status request
                CheckContactInfoStatusTransaction contactInfoStatus = new CheckContactInfoStatusTransaction((AuthorizationClient) args.authorizationClient);
                // Generate the request using the base URL
                HttpClient.Request request = contactInfoStatus.generateRequest(args.accountsServerBaseUrl);
                // Send the request to the specified server
                HttpClient.Response response = args.authorizationClient.getHttpClient().sendHttpRequest(request);
                // Handle the response from the server
                contactInfoStatus.handleResponse(response);

                // Parse the response information
                JSONObject payload = new JSONObject(new String(response.getContent(), "UTF8"));
                // The body is parsed again after the transaction has accepted it. An empty body,
                // as a 204 reply may have, makes the JSONObject constructor throw and is reported
                // as the error. The "user" object is optional.
                JSONObject user = payload.optJSONObject("user");

                // Default values
                result.email = "";
                result.phone = "";
                result.username = "";
                result.firstName = "";
                result.lastName = "";

                // The phone verification flag is read from the key "phoneConfirmationRequired",
                // not from a key matching the field name.
                result.phoneVerificationRequired = payload.optBoolean("phoneConfirmationRequired");
                result.emailUpdateRequired = payload.optBoolean("emailUpdateRequired");
                result.phoneUpdateRequired = payload.optBoolean("phoneUpdateRequired");
                result.fullNameUpdateRequired = payload.optBoolean("fullNameUpdateRequired");

                // Without a user object, all five string fields keep their empty defaults while
                // the flags are still reported.
                if (user != null) {
                    result.username = user.optString("username");
                    // fullName is an array and only its first entry is used. An empty array makes
                    // getJSONObject(0) throw, so the whole task fails instead of leaving the names
                    // empty.
                    JSONArray fullNamePayload = user.optJSONArray("fullName");
                    if (fullNamePayload != null) {
                        JSONObject fullName = fullNamePayload.getJSONObject(0);
                        result.firstName = fullName.optString("givenName");
                        result.lastName = fullName.optString("surName");
                    }
                    JSONObject emailPayload = user.optJSONObject("email");
                    if (emailPayload != null) {
                        result.email = emailPayload.optString("address");
                    }
                    JSONArray phonePayload = user.optJSONArray("phone");
                    if (phonePayload != null) {
                        // Phones are scanned in order, and the first one whose type equals
                        // "recovery" in any letter case wins. optString yields an empty string for
                        // a missing type, so the comparison cannot hit null. If no entry matches,
                        // phone stays empty.
                        for (int i = 0; i < phonePayload.length(); i++) {
                            JSONObject phoneObj = phonePayload.getJSONObject(i);
                            if (phoneObj.optString("type").equalsIgnoreCase("recovery")) {
                                result.phone = phoneObj.optString("phoneNumber");
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Pass the failure on to the completion handler
                result.error = e;
            }
        }

        // The result is returned on every path. Failures are carried in result.error, never as a
        // thrown exception.
        return result;
    }
}
