package com.intuit.spc.authorization.handshake.internal.transactions.validateemail;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.SignUpSignInInputServices;

import java.util.MissingResourceException;

/***
 * This class implements validate Email address transaction
 */
public class EmailValidationAsyncTask extends AuthorizationTask<SignUpSignInInputServices.TaskArgs, Void, EmailValidationAsyncTask.Result> {
    /**
     * On success, emailValidationResponse is set and error is null. After a network failure, error
     * is set. After a cancel after sending, both are null.
     */
    public static class Result {
        public EmailValidationResponse emailValidationResponse;
        public Exception error;
    }

    /***
     * Handler that will be called when validate email process completes
     */
    private EmailValidationCompletionHandler emailValidationCompletionHandler;


    /***
     * Returns the Completion handler
     *
     * @return
     * EmailValidationCompletionHandler - The validate email completion handler
     */
    public EmailValidationCompletionHandler getEmailValidationCompletionHandler() {
        return emailValidationCompletionHandler;
    }

    /***
     * Sets the validate email completion handler
     *
     * @param emailValidationCompletionHandler The email validation completion handler
     *                   EmailValidationCompletionHandler - The validate email address completion handler
     */
    public void setEmailValidationCompletionHandler(EmailValidationCompletionHandler emailValidationCompletionHandler) {
        this.emailValidationCompletionHandler = emailValidationCompletionHandler;
    }

    /***
     * Background thread called by the task manager to execute validating email address process
     *
     * @param args The list of arguments required to execute to call validate email address service
     * @return Returns the validate email response
     */
    @Override
    protected Result doInBackground(SignUpSignInInputServices.TaskArgs... args) {

        // Only the first argument is used, so at least one must be passed.
        SignUpSignInInputServices.TaskArgs taskArgs = args[0];
        // This check comes before the cast to AuthorizationClient below.
        CommonUtil.validateAuthorizationClientType(taskArgs.authorizationClient, this.getClass().getSimpleName());

        Result result = new Result();

        // The whole exchange runs under the shared synchronization object.
        synchronized (getSynchronization()) {
            try {
                // Create and validate a handshake transaction
                EmailValidationTransaction emailValidationTransaction = new EmailValidationTransaction((AuthorizationClient) taskArgs.authorizationClient);
                // A missing token is thrown here so that the catch below reports it through
                // result.error.
                if(taskArgs.accessToken == null){
                    throw new MissingResourceException("Access token is null", "TaskArgs.accessToken", "accessToken");
                }
                emailValidationTransaction.setEmailAddress(taskArgs.emailAddress);
                // All validations was successfully passed.
                emailValidationTransaction.setAccessToken(taskArgs.accessToken);

                // The cancel check comes before any network call is made.
                if (!isCancelled()) {
                    // Generate a request and send it
                    final HttpClient.Request request = emailValidationTransaction.generateRequest(taskArgs.accountsServerBaseUrl);
                    final HttpClient.Response response = taskArgs.authorizationClient.getHttpClient().sendHttpRequest(request);

                    // If the task is cancelled after sending, the response is dropped and both
                    // result fields stay null.
                    if (!isCancelled()) {
                        emailValidationTransaction.handleResponse(response);
                        result.emailValidationResponse = new EmailValidationResponse(response.getContent());
                    }
                } else {
                    result.error = null;
                    // "Cancelled" is not JSON, so this response falls back to UNKNOWN status code
                    // and type with an empty suggestion.
                    result.emailValidationResponse = new EmailValidationResponse("Cancelled".getBytes());
                }
            } catch (Exception e) {
                // Network failures are reported through result.error with a null response.
                result.error = e;
                result.emailValidationResponse = null;

                Logger.getInstance().logError("Email validation failed: " + e.getLocalizedMessage());
            }
        }
        return result;
    }

    /***
     * This method will get called by task manager after process completes either successfully or unsuccessfully
     *
     * @param result Object that will be passed back to the caller of the email validation
     */
    @Override
    protected void onPostExecute(Result result) {
        // The base post-execute step runs only when there is no error.
        if (result.error == null) {
            // All validations was successfully passed.
            super.onPostExecute(result);
        }

        // This is called on every outcome, so a handler must be set before the task runs.
        getEmailValidationCompletionHandler().emailValidationCompleted(result.emailValidationResponse, result.error);
    }
}
