/*
 * Runs a two-step FIDO registration for one authenticator type and reports the result to a
 * RegistrationCompletionHandler. An init transaction sends the adapter's registration-init message
 * to the server. The adapter processes the message in the init reply while the user is prompted,
 * with the prompt bracketed by registrationPrompted and registrationPromptDismissed. A finish
 * transaction then sends the adapter's output, along with the captcha token, to the server. If a
 * registration handle comes back, the client enables the matching lock type and stores the handle
 * and user pseudonym. Every failure ends in Result.error, and FIDO data is wiped only for a FIDO
 * client error that is not a cancel.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.registration;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.RegistrationCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.fido.FidoController;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsAdapter;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.util.FidoUtil;
import com.noknok.android.client.appsdk.ResultType;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * onPostExecute passes the whole Result to registrationFailed, so the handler can see
 * isCaptchaRequired and registrationFinishResponse, not just the error.
 */
public class FidoRegistrationAsyncTask extends AuthorizationTask<FidoRegistrationAsyncTask.TaskArgs, Void, FidoRegistrationAsyncTask.Result> {

    /**
     * Receives the prompt start and dismissal calls during doInBackground and a completion call
     * afterwards. The completion and cancel callbacks are skipped when it is null.
     */
    private RegistrationCompletionHandler registrationCompletionHandler;

    /**
     * Static and weak, as in the deregistration task: each new instance replaces it, and get()
     * yields null once the activity is gone.
     */
    private static WeakReference<FragmentActivity> mCurrentActivityRef;

    /**
     * This class is used to pass arguments into
     * {@link FidoRegistrationAsyncTask#doInBackground(TaskArgs[])}.
     */
    public static class TaskArgs {
        public AuthorizationClient authorizationClient;
        public URL accountsServerBaseUrl;

        /**
         * Passed unchanged to the finish transaction only; the init transaction never sees it.
         */
        public String captchaToken;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
        public FidoAuthenticatorType authenticatorType;
    }

    /**
     * This is the result type of the {@link FidoRegistrationAsyncTask} class.
     * This type is returned from the {@link FidoRegistrationAsyncTask#doInBackground(TaskArgs[])}
     * method and delivered to the {@link FidoRegistrationAsyncTask#onPostExecute(Result)} implementation.
     */
    public static class Result {
        public Exception error;
        public FidoAuthenticatorType authenticatorType;
        /**
         * True only when the finish reply had no registration handle and flagged a captcha; in
         * that case error is also set.
         */
        public boolean isCaptchaRequired;

        /**
         * the response of the registration finish transaction
         */
        RegistrationFinishResponse registrationFinishResponse;
    }

    public FidoRegistrationAsyncTask(RegistrationCompletionHandler registrationCompletionHandler,
                                     FragmentActivity currentActivity) {
        super();

        this.registrationCompletionHandler = registrationCompletionHandler;
        mCurrentActivityRef = new WeakReference<>(currentActivity);
    }

    @Override
    protected void onPostExecute(Result result) {
        // The type is read for logging before the handler null check, so this runs even without a
        // handler.
        FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Post Execute for " + result.authenticatorType.getPolicyId() + " authenticator.");

        if (registrationCompletionHandler == null) {
            return;
        }

        if (result.error == null) {
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Success for " + result.authenticatorType.getPolicyId() + " authenticator.");
            registrationCompletionHandler.registrationCompleted(result.authenticatorType);
        } else {
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Failure for " + result.authenticatorType.getPolicyId() + " authenticator.");
            registrationCompletionHandler.registrationFailed(result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        if (registrationCompletionHandler == null) {
            return;
        } else {
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Registration task cancelled for " + result.authenticatorType.getPolicyId() + " authenticator.");
            // Only the no-argument cancel callback is used; the Result is not passed on.
            registrationCompletionHandler.registrationCancelled();
        }
    }

    @Override
    protected Result doInBackground(TaskArgs... params) {
        final Result result = new Result();
        // Only the first argument is read.
        final TaskArgs args = params[0];

        // Assign a reference for future use
        final NokNokLabsAdapter nokNokLabsAdapter = FidoController.getInstance().nokNokLabsAdapter;

        // Holds the lock for the whole registration, including the user prompt, so other tasks
        // locking the same object wait until the prompt is answered.
        synchronized (this.getSynchronization()) {
            try {
                // Set before any step that can throw, so the callbacks can name the type on
                // failure.
                result.authenticatorType = args.authenticatorType;
                FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Starting for " + result.authenticatorType.getPolicyId() + " authenticator.");

                //Run the Registration Init Transaction
                final RegistrationInitTransaction registrationInitTransaction = new RegistrationInitTransaction(
                        args.authorizationClient,
                        args.riskProfilingSessionId,
                        args.riskProfilingErrorContext);

                registrationInitTransaction.setAuthenticatorType(args.authenticatorType);
                // The current activity, which may be null, is handed to the adapter to build the
                // init message.
                registrationInitTransaction.setRequestMessage(nokNokLabsAdapter.retrieveRegistrationInitMessage(mCurrentActivityRef.get()));

                final HttpClient.Request registrationInitRequest = registrationInitTransaction.generateRequest(args.accountsServerBaseUrl);
                // The init reply goes straight to handleSpecificMFATransactionResponse, while the
                // finish reply below goes through handleResponse. A failure here throws before the
                // user is prompted, so no prompt callbacks are made.
                registrationInitTransaction.handleSpecificMFATransactionResponse(args.authorizationClient.getHttpClient().sendHttpRequest(registrationInitRequest));

                //Run the Registration Finish Transaction
                final RegistrationFinishTransaction registrationFinishTransaction = new RegistrationFinishTransaction(
                        args.authorizationClient,
                        args.riskProfilingSessionId,
                        args.riskProfilingErrorContext);
                registrationFinishTransaction.setAuthenticatorType(args.authenticatorType);
                registrationFinishTransaction.setCaptchaToken(args.captchaToken);

                FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Prompting user with registration challenge.");
                registrationCompletionHandler.registrationPrompted();

                // If this throws, registrationPromptDismissed is still called and the
                // NokNokLabsResultException catch decides whether FIDO data is wiped.
                final String fidoMsg;
                try {
                    fidoMsg = nokNokLabsAdapter
                            .processResponse(mCurrentActivityRef.get(),
                                    registrationInitTransaction.getRegistrationInitResponse().getMessage());
                } finally {
                    registrationCompletionHandler.registrationPromptDismissed();
                }
                // The adapter's output becomes the message of the finish request.
                registrationFinishTransaction.setRequestMessage(fidoMsg);

                final HttpClient.Request registrationFinishRequest = registrationFinishTransaction.generateRequest(args.accountsServerBaseUrl);
                // A rejected finish reply throws here and lands in the general catch, so FIDO data
                // is kept.
                registrationFinishTransaction.handleResponse(args.authorizationClient.getHttpClient().sendHttpRequest(registrationFinishRequest));

                final RegistrationFinishResponse registrationFinishResponse = registrationFinishTransaction.getRegistrationFinishResponse();

                // Stored before the handle and captcha checks, so the handler still sees it when
                // the task then fails.
                result.registrationFinishResponse = registrationFinishResponse;

                if (registrationFinishResponse != null) {

                    // Enable for the specific authenticator type
                    if (!(TextUtils.isEmpty(registrationFinishResponse.getAuthenticatorDetail()))) {
                        // A non-null, non-empty handle means success. Enabling the lock type and
                        // saving the handle and username pseudonym all depend on it; an empty
                        // string falls through to the captcha check. Only FINGERPRINT and
                        // SCREEN_LOCK are handled here.
                        switch (args.authenticatorType) {
                            case FINGERPRINT:
                                args.authorizationClient.enableFingerprintLocking();
                                args.authorizationClient.getSecureData().setFidoFingerprintRegistrationHandle(registrationFinishResponse.getAuthenticatorDetail());
                                args.authorizationClient.getSecureData().setUserIdPseudonym(registrationFinishResponse.getUsername());
                                break;
                            case SCREEN_LOCK:
                                args.authorizationClient.enableScreenLocking();
                                args.authorizationClient.getSecureData().setFidoScreenLockRegistrationHandle(registrationFinishResponse.getAuthenticatorDetail());
                                args.authorizationClient.getSecureData().setUserIdPseudonym(registrationFinishResponse.getUsername());
                                break;
                        }
                    } else if (registrationFinishResponse.isCaptchaRequired()) {
                        // when captcha is required
                        result.isCaptchaRequired = registrationFinishResponse.isCaptchaRequired();
                        // The flag is set before throwing, so the general catch records the error
                        // while isCaptchaRequired stays true in the Result.
                        FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Captcha required.");
                        throw new RuntimeException("Captcha required");
                    } else {
                        // Neither a handle nor a captcha flag came back. This is reported as a
                        // failure through the general catch, without wiping FIDO data.
                        throw new RuntimeException("No registration handle returned");
                    }
                }

            } catch (NokNokLabsResultException error) {
                // When user dismisses FIDO prompt we do not clear fido data and local
                // registration
                FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Error: " + error.getMessage());
                // This catch is matched before the general Exception catch, so FIDO client errors
                // land here, including one thrown inside processResponse. Any result type other
                // than CANCELED triggers the wipe, and a failing wipe is only logged so the
                // original error is still returned.
                if (error.getResultType() != ResultType.CANCELED) {
                    // Delete fido data and local registration
                    try {
                        FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Calling deleteFidoDataAndLocalRegistration() due to '" + error.getResultType().name() +
                                "' error.");
                        args.authorizationClient.deleteFidoDataAndLocalRegistration();
                    } catch (IntuitAuthorizationException e) {
                        FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Error clearing fido data: " + e.getMessage());
                        Logger.getInstance().log(e);
                    }
                }
                Logger.getInstance().log(error);
                result.error = error;
            } catch (Exception error) {
                // Not a FIDO result error, so fido data is left in place here.
                FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Error: " + error.getMessage());
                Logger.getInstance().log(error);
                result.error = error;
            }

            return result;
        }
    }
}
