/*
 * Runs one FIDO deregistration end to end for a chosen authenticator type and reports the outcome
 * to a DeregistrationCompletionHandler. doInBackground gets a deregistration message from the
 * NokNokLabsAdapter and reads the stored registration handle for the type. It sends both in a
 * DeregistrationTransaction, and only after the server accepts it does it disable that type's
 * local locking. Any exception along the way makes the client call
 * deleteFidoDataAndLocalRegistration and ends up in Result.error. onPostExecute then calls
 * deregistrationCompleted or deregistrationFailed, and onCancelled calls deregistrationCancelled.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.fido.deregistration;

import androidx.fragment.app.FragmentActivity;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.DeregistrationCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.fido.FidoController;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsAdapter;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.transactions.AuthorizationTask;
import com.intuit.spc.authorization.util.FidoUtil;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * This asynchronous class handles the work of communicating with the server
 * and with the local FIDO implementation in order to complete a FIDO
 * deregistration.
 *
 * @see AuthorizationTask
 */
public class FidoDeregistrationAsyncTask extends AuthorizationTask<FidoDeregistrationAsyncTask.TaskArgs, Void, FidoDeregistrationAsyncTask.Result> {

    /**
     * Static, so every instance shares it: each new task replaces it, and a running task reads
     * whichever activity was set last. Because the reference is weak, get() returns null once the
     * activity is collected, and that null is passed to the adapter.
     */
    private static WeakReference<FragmentActivity> mCurrentActivityRef;
    /**
     * May be null. In that case onPostExecute only logs, and onCancelled does nothing.
     */
    private DeregistrationCompletionHandler deregistrationCompletionHandler;

    /**
     * This class is used to pass arguments into
     * {@link FidoDeregistrationAsyncTask#doInBackground(TaskArgs[])}.
     */
    public static class TaskArgs {
        public AuthorizationClientInternal authorizationClient;
        public URL accountsServerBaseUrl;
        public String riskProfilingSessionId;
        public String riskProfilingErrorContext;
        /**
         * Decides which stored handle is sent and which local lock is disabled. Only FINGERPRINT
         * and SCREEN_LOCK are handled; any other type sends a null handle and disables nothing.
         */
        public FidoAuthenticatorType authenticatorType;
    }

    /**
     * This is the result type of the {@link FidoDeregistrationAsyncTask} class.
     * This type is returned from the {@link FidoDeregistrationAsyncTask#doInBackground(TaskArgs[])}
     * method and delivered to the {@link FidoDeregistrationAsyncTask#onPostExecute(Result)} implementation.
     */
    public static class Result {
        public Exception error;
        /**
         * Copied from the arguments at the start of doInBackground so the callbacks can name the
         * type.
         */
        public FidoAuthenticatorType authenticatorType;
    }

    /**
     * Constructs a new instance of {@link FidoDeregistrationAsyncTask}.
     */
    public FidoDeregistrationAsyncTask(DeregistrationCompletionHandler deregistrationCompletionHandler,
                                      FragmentActivity currentActivity) {
        super();

        this.deregistrationCompletionHandler = deregistrationCompletionHandler;
        mCurrentActivityRef = new WeakReference<>(currentActivity);
    }

    /**
     * This method is called by the runtime after {@link FidoDeregistrationAsyncTask#doInBackground(TaskArgs[])}
     * completes.
     * <p>
     * <p>It informs the {@link DeregistrationCompletionHandler}, if any, of the
     * FIDO deregistration results.</p>
     *
     * @param result the value returned from
     *               {@link FidoDeregistrationAsyncTask#doInBackground(TaskArgs[])}
     */
    @Override
    protected void onPostExecute(Result result) {
        // The type is read for logging before the handler null check, so this line runs even when
        // no handler is set.
        FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Post Execute for " + result.authenticatorType.getPolicyId() + " authenticator.");

        if (deregistrationCompletionHandler == null) {
            return;
        }

        if (result.error == null) {
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Success for " + result.authenticatorType.getPolicyId() + " authenticator.");
            deregistrationCompletionHandler.deregistrationCompleted(result.authenticatorType);
        } else {
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Failure for " + result.authenticatorType.getPolicyId() + " authenticator.");
            deregistrationCompletionHandler.deregistrationFailed(result.error, result.authenticatorType);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        if (deregistrationCompletionHandler == null) {
            return;
        } else {
            // Only the handler's no-argument cancel callback is used; the Result's error and type
            // are not passed on.
            FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Registration task cancelled for  " + result.authenticatorType.getPolicyId() + " authenticator.");
            deregistrationCompletionHandler.deregistrationCancelled();
        }
    }

    @Override
    protected Result doInBackground(TaskArgs... params) {
        final Result result = new Result();
        // Only the first argument is read; any extra entries are ignored.
        final TaskArgs args = params[0];

        // The whole deregistration, including the fallback wipe, holds this lock so it cannot
        // interleave with other tasks that lock the same object.
        synchronized (this.getSynchronization()) {
            try {
                // Set first so the Result carries the type even when a later step throws.
                result.authenticatorType = args.authenticatorType;
                FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Starting for " + result.authenticatorType.getPolicyId() + " authenticator.");

                //Run the Deregistration Transaction
                final NokNokLabsAdapter nokNokLabsAdapter = FidoController.getInstance().nokNokLabsAdapter;

                // The cast requires the client in TaskArgs to be an AuthorizationClient. Any other
                // object throws here and is treated as a failed deregistration, wipe included.
                final DeregistrationTransaction deregistrationTransaction = new DeregistrationTransaction((AuthorizationClient) args.authorizationClient, args.riskProfilingSessionId, args.riskProfilingErrorContext);
                // The current activity, which may be null, is handed to the adapter to build the
                // FIDO deregistration message.
                deregistrationTransaction.setRequestMessage(nokNokLabsAdapter.retrieveDeregistrationInitMessage(mCurrentActivityRef.get()));

                // Use the registration handle of the authenticator type in the dereg request
                switch (args.authenticatorType) {
                    case FINGERPRINT:
                        // FINGERPRINT sends the biometric handle and SCREEN_LOCK sends the
                        // screen-lock handle, both read from the client's secure data.
                        deregistrationTransaction.setRegistrationHandle(args.authorizationClient.getSecureData().getFidoBiometricRegistrationHandle());
                        break;
                    case SCREEN_LOCK:
                        deregistrationTransaction.setRegistrationHandle(args.authorizationClient.getSecureData().getFidoScreenLockRegistrationHandle());
                        break;
                }

                //Complete the deregistration
                final HttpClient.Request deregistrationRequest = deregistrationTransaction.generateRequest(args.accountsServerBaseUrl);
                // When handleResponse throws for a rejected reply, the local disabling below is
                // skipped and control jumps to the catch.
                deregistrationTransaction.handleResponse(args.authorizationClient.getHttpClient().sendHttpRequest(deregistrationRequest));

                //Disable for the specific authenticator type
                switch (args.authenticatorType) {
                    case FINGERPRINT:
                        // Local locking is turned off only after the server call succeeded, and
                        // only for the type just deregistered.
                        args.authorizationClient.disableFingerprintLocking();
                        break;
                    case SCREEN_LOCK:
                        args.authorizationClient.disableScreenLocking();
                        break;
                }

                // After this removal, if checkFidoEnabledInternal reports FIDO as no longer
                // enabled, the client's lock duration is deleted as well.
                if (!args.authorizationClient.checkFidoEnabledInternal()) {
                    ((AuthorizationClient)args.authorizationClient).deleteLockDuration();
                }

            } catch (Exception error) {
                // Delete fido data and local registration for all fido authenticator types
                try {
                    // The wipe runs for any failure, including a network error, a rejected server
                    // reply or a failed cast, not only FIDO client errors.
                    FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Calling deleteFidoDataAndLocalRegistration() due to '" + error.getMessage() +
                            "'.");
                    args.authorizationClient.deleteFidoDataAndLocalRegistration();
                } catch (IntuitAuthorizationException e) {
                    // A failing wipe is logged and swallowed, so the Result still reports the
                    // original error.
                    FidoUtil.INSTANCE.logMessage(getClass().getSimpleName(), "Error clearing fido data: " + e.getMessage());
                    Logger.getInstance().log(e);
                }

                result.error = error;
            }

            return result;
        }
    }
}
