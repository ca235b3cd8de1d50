package com.intuit.spc.authorization.ui.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.TestingConfiguration;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask;
import com.intuit.spc.authorization.ui.passcode.FidoAuthenticationChallengeFragment;
import com.intuit.spc.authorization.ui.signout.SecureChallengeSignOutAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.signout.SignOutAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.util.ScreenOrientationLocker;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment that challenges the user to unlock the application with a fingerprint.
 * Within a time limit after the last sign in the local fingerprint dialog is used,
 * otherwise the user is authenticated through FIDO.
 * If the challenge fails or is canceled, the user is signed out.
 */
public class FingerprintChallengeFragment extends FidoAuthenticationChallengeFragment implements LocalFingerprintDialogFragment.FingerprintAuthenticationCallback {

    /**
     * Set only when the user picks the alternate challenge and never cleared, so from then on
     * onStop leaves any running FIDO authentication alone.
     */
    private boolean userChoseAlternateAuthentication = false;

    /**
     * Locked only on the FIDO path in onCreate, but unlocked in onDestroy on every path.
     */
    private ScreenOrientationLocker screenOrientationLocker = new ScreenOrientationLocker();

    /**
     * Creates the fingerprint challenge fragment.
     *
     * @return The initialized fragment instance.
     */
    public static FingerprintChallengeFragment newInstance(FingerprintConfiguration configuration) {

        FingerprintChallengeFragment fingerprintChallengeFragment = new FingerprintChallengeFragment();

        // The fragment's arguments are the configuration's bundle, so the configuration is
        // restored with the fragment.
        fingerprintChallengeFragment.setArguments(configuration.getBundle());

        return fingerprintChallengeFragment;
    }

    /**
     * Invoked when the fragment is created.
     *
     * @param savedInstanceState The saved instance state for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Allow super to process the event
        super.onCreate(savedInstanceState);

        // Only start the challenge on first creation, not when the fragment is restored
        if (savedInstanceState == null) {

            // broadcastUnlockPromptPresented measures from this moment. It is set only on first
            // creation, not when the fragment is restored.
            startDate = new Date();

            broadcastScreenLoadedEvent();

            // Are we able to use the classic approach instead of calling FIDO?
            if (canUseLocalFingerprintAuthentication())
                promptForLocalFingerprint();

                // Otherwise use FIDO to authenticate
            else {

                // Do not allow the screen orientation to change
                screenOrientationLocker.lock(getActivity());

                broadcastFidoFingerprintInitiated();

                // Wait while we create a FIDO authentication assertion
                showProgressDialogWithTitle(R.string.signing_in);
                // The result arrives later through onAuthenticationSuccess,
                // onAuthenticationFailure, onAuthenticationCanceled or onAuthenticationFallback.
                fidoAuthenticationAsync(FidoAuthenticatorType.FINGERPRINT);
            }
        }
    }

    /**
     * Called when the fragment is about to be destroyed.
     */
    @Override
    public void onDestroy() {

        // Allow super to process the event
        super.onDestroy();

        // Allow the screen orientation to change
        screenOrientationLocker.unlock(getActivity());
    }

    /**
     * Invoked when the Fragment's state is being saved
     *
     * @param saveState The state to be saved
     */
    @Override
    public void onSaveInstanceState(Bundle saveState) {

        // Allow super to process the event
        super.onSaveInstanceState(saveState);

        // Remember that we saved the Bundle state
        saveState.putBoolean("Saved", true);
    }

    /**
     * Called when the fragment is being stopped. Cancels any pending FIDO authentication
     * unless the user chose an alternate form of authentication.
     */
    @Override
    public void onStop() {

        // Has our local authorization client been initialized?
        if (authorizationClientActivityInteraction != null) {

            // Cancel FIDO authentication if it is being performed.
            if (!userChoseAlternateAuthentication)
                authorizationClientActivityInteraction.getDefaultAuthorizationClient().cancelFidoAuthenticationAsyncTask();
        }

        // Allow super to process the callback
        super.onStop();
    }

    /**
     * Prompt for the fingerprint
     */
    private void promptForLocalFingerprint() {

        broadcastClassicFingerprintInitiated();

        // Show the fingerprint dialog.
        final FragmentManager childFragmentManager = getChildFragmentManager();

        // This reference is cleared on success, failure and back press so that later dialog events
        // are ignored.
        mFingerprintAuthenticationDialog =
                LocalFingerprintDialogFragment.Companion.newInstance(R.string.fingerprint_description_sign_in,
                        false);

        // Shown through the child fragment manager, so the dialog follows this fragment's
        // lifecycle.
        mFingerprintAuthenticationDialog.show(childFragmentManager, TAG);

        broadcastUnlockPromptPresented();
    }

    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms since the last sign in.
     */
    static final long localFingerprintTimeLimitMillis = 60*60*1000;

    private boolean canUseLocalFingerprintAuthentication() {

        // Have we never signed in?
        Date lastSignedInDateTime = getAuthorizationClient().getLastSignInDateTimeInternal();
        // With no recorded sign in, the FIDO path is always used.
        if (lastSignedInDateTime == null)
            return false;

        // Determine how long ago the user signed in
        Date now = new Date();
        long elapsedSignInTime = now.getTime() - lastSignedInDateTime.getTime();

        long timeLimitMillis = localFingerprintTimeLimitMillis;

        // Check for debug override
        AuthorizationClient authorizationClient = getAuthorizationClient();
        // The testing override applies only when an authorization client is present.
        if (authorizationClient != null) {

            TestingConfiguration testingConfiguration = authorizationClient.getTestingConfiguration();

            // NEVER forces the FIDO path. WITHIN_TWENTY_SECONDS shrinks the window to 20,000 ms.
            // Any other value keeps the one hour limit. The comparison below is inclusive, so
            // exactly 3,600,000 ms elapsed still allows the local dialog.
            switch (testingConfiguration.getLocalBiometricTimeLimit()) {
                case NEVER:
                    return false;
                case WITHIN_TWENTY_SECONDS:
                    timeLimitMillis = 20 * 1000;
                    break;
                default:
                    break;
            }
        }

        // Can we use fingerprint authentication because we are within the signin time limit
        return (elapsedSignInTime <= timeLimitMillis);
    }
    /*****************************************************************************************
     * DISABLE FINGERPRINT AUTHENTICATION
     *****************************************************************************************/

    /**
     * Disable the fingerprint locking feature.
     */
    public void disableFingerprintLocking() {

        // Any exception is logged and swallowed, and the caller is not told that disabling failed.
        try {

            // Disable fingerprint locking feature
            authorizationClientActivityInteraction.getDefaultAuthorizationClient().disableFingerprintLocking();

        } catch (Exception e) {

            Logger.getInstance().logError("FingerprintChallengeFragment.disableFingerprintLocking():" + e.toString());
        }
    }


    /*****************************************************************************************
     * AUTHENTICATION PROCESSING
     *****************************************************************************************/
    @Override
    public void authenticationPrompted() {

        // Allow super to process the callback
        super.authenticationPrompted();

        // Broadcast the metrics indicating the duration that elapsed between the
        // moment the screen appeared until the prompt was presented to the user.
        broadcastUnlockPromptPresented();
    }

    /**
     * FIDO path: record FIDO completion, then follow the same success handling as the local
     * dialog.
     */
    @Override
    protected void onAuthenticationSuccess() {

            broadcastFidoFingerprintCompleted();

        // Call the callback
        authenticationSuccess();
    }
    @Override
    protected void onAuthenticationFailure(com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask.Result result) {

        // Falls back to the description "Error" when the result carries no error.
        broadcastError("Sign In via Fingerprint Error", result.error != null ? result.error.getMessage() : "Error");

        // Sign out after the failure
        authenticationFailure();
    }

    /**
     * Called when authentication is canceled by the user.
     */
    @Override
    protected void onAuthenticationCanceled() {

        // Canceling signs the user out.
        authenticationFailure();
    }

    /**
     * Called when the user chooses to use a fallback authentication option.
     */
    @Override
    protected void onAuthenticationFallback() {

        // A FIDO fallback is handled exactly like the dialog's use-alternate choice.
        onFingerprintAuthenticationUseAlternate();
    }

    /*****************************************************************************************
     * AUTHORIZATION SUCCESS/FAILURE EVENTS
     *****************************************************************************************/

    /**
     * Invoked when we have authenticated successfully using the fingerprint.
     */
    @Override
    public void onFingerprintAuthenticationSuccess() {

        // Local dialog path: record classic completion, then follow the shared success handling.
        broadcastClassicFingerprintCompleted();

        // Call the callback
        authenticationSuccess();
    }

    /**
     * A failed fingerprint from the dialog signs the user out without a separate metric.
     */
    @Override
    public void onFingerprintAuthenticationFailure() {

        // Sign out after the failure
        authenticationFailure();
    }

    @Override
    public void onFingerprintAuthenticationCanceled() {

        // Record the cancel before signing out, because authenticationFailure does not distinguish
        // cancellation.
        broadcastClassicFingerprintCanceled();

        // Treat cancellation as a failure
        authenticationFailure();
    }
    /**
     * The flag is set before the screen lock fragment is presented, so the onStop that follows
     * does not cancel FIDO authentication. The cast requires the host to be an
     * AuthorizationClientActivity.
     */
    @Override
    public void onFingerprintAuthenticationUseAlternate() {

        // Remember that the user chose an alternate form of authentication
        userChoseAlternateAuthentication = true;

        ((AuthorizationClientActivity)getActivity()).presentScreenLockFragment(true);
    }

    /**
     * The alternate option is offered only when screen locking is enabled.
     */
    @Override
    public boolean getAllowAlternate() {

        // Allow the alternate challenge only if screen locking is enabled
        return getAuthorizationClient().isScreenLockingEnabled();
    }
    @Override
    public int getAlternateMessageId() {
        // Label shown for the alternate authentication option.
        return R.string.fingerprint_use_alternative;
    }

    /**
     * The order matters: the dialog reference is dropped, the unlock is recorded, and the
     * application is unlocked before the broadcast is sent and before navigation.
     */
    private void authenticationSuccess() {

        // Do not process any further events from the dialog
        mFingerprintAuthenticationDialog = null;

        Logger.getInstance().logInfo("Successful fingerprint");

        // Remember for metrics that the app is being unlocked
        broadcastApplicationUnlock();

        // Unlock the application
        getAuthorizationClient().unlockApplicationInternal();

        // Broadcast that the fingerprint challenge has succeeded
        this.authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_FINGERPRINT_CHALLENGE_PASSED"));

        // Allow the authorization client activity to dismiss the fragment
        gotoNextFragmentOrFinishActivity();
    }

    /**
     * Failure and cancellation from both the FIDO and the local dialog paths end here and sign the
     * user out.
     */
    private void authenticationFailure() {

        // Do not process any further events from the dialog
        mFingerprintAuthenticationDialog = null;

        // Log that we failed to unlock the application
        Logger.getInstance().logInfo("Unsuccessful fingerprint, sign out");


        // Catches Throwable so that any failure to schedule the sign out still removes the token
        // data and leaves the activity.
        try {

            // Create a headless fragment to perform sign out asynchronously
            SecureChallengeSignOutAsyncBackgroundTaskFragment fragment = new SecureChallengeSignOutAsyncBackgroundTaskFragment();
            Bundle args = new Bundle();
            // The cause and the action intent name tell the sign out fragment why it runs and what
            // to broadcast. The back button path passes the same values.
            args.putSerializable("ARG_SIGNOUT_CAUSE", SignOutAsyncBackgroundTaskFragment.SignoutCause.APP_FINGERPRINT_FAILURE);
            args.putString(SecureChallengeSignOutAsyncBackgroundTaskFragment.SIGNOUT_ACTION_INTENT, "ACTION_FINGERPRINT_FAILURE_SIGN_OUT");
            fragment.setArguments(args);

            // Start the sign out
            getFragmentManager()
                    .beginTransaction()
                    .add(fragment, fragment.getClass().getName())
                    .commit();

        } catch (Throwable e) {

            // The sign out fragment could not be added. Fall back to signing out inline.
            Logger.getInstance().logWarn(TAG + ": " + e.toString());

            // Delete the stored token data
            try {
                // A failure to delete tokens is only logged. bailout still runs afterwards.
                SecureDataHelperKt.deleteTokenData(authorizationClientActivityInteraction.getDefaultAuthorizationClient().getSecureData());
            } catch (SecureDataException secureDataException) {
                Logger.getInstance().logError("FingerprintChallengeFragment.signOut():" + secureDataException.toString());
            }

            // Bail out of the activity
            authorizationClientActivityInteraction.bailout();
        }
    }
    /*****************************************************************************************
     * FRAGMENT EXCLUSIVE EVENTS
     *****************************************************************************************/

    // Called when the back button is clicked
    @Override
    public void backButtonClicked(ImageButton backButton) {

        // Allow super to process the event
        super.backButtonClicked(backButton);

        // Remove any leftover FIDO async fragment before cancelling the task, so its result does
        // not reach this fragment.
        removeOldAsyncFragment(FidoAuthenticationAsyncTask.class.getName());

        // Cancel FIDO authentication if it is being performed.
        authorizationClientActivityInteraction.getDefaultAuthorizationClient().cancelFidoAuthenticationAsyncTask();

        // Do not process any further events from the dialog
        mFingerprintAuthenticationDialog = null;

        // Same sign out as authenticationFailure, except that the activity is also finished right
        // after the transaction is committed.
        try {

            // Create a headless fragment to perform sign out asynchronously
            SecureChallengeSignOutAsyncBackgroundTaskFragment fragment = new SecureChallengeSignOutAsyncBackgroundTaskFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("ARG_SIGNOUT_CAUSE", SignOutAsyncBackgroundTaskFragment.SignoutCause.APP_FINGERPRINT_FAILURE);
            arguments.putString(SecureChallengeSignOutAsyncBackgroundTaskFragment.SIGNOUT_ACTION_INTENT, "ACTION_FINGERPRINT_FAILURE_SIGN_OUT");
            fragment.setArguments(arguments);

            // Start the sign out
            getFragmentManager()
                    .beginTransaction()
                    .add(fragment, fragment.getClass().getName())
                    .commit();

            // getActivity returns null once the fragment is detached, so finish is skipped in that
            // case.
            if (getActivity() != null)
                getActivity().finish();

        } catch (Throwable e) {

            Logger.getInstance().logWarn(TAG + ": " + e.toString());

            // Delete the stored token data
            try {
                SecureDataHelperKt.deleteTokenData(authorizationClientActivityInteraction.getDefaultAuthorizationClient().getSecureData());
            } catch (SecureDataException secureDataException) {
                Logger.getInstance().logError("FingerprintChallengeFragment.signOut():" + secureDataException.toString());
            }

            // Bail out of the activity
            authorizationClientActivityInteraction.bailout();
        }
    }

    /**
     * This field is null when no local dialog is shown or after its outcome has been handled.
     */
    private LocalFingerprintDialogFragment mFingerprintAuthenticationDialog;

    /*****************************************************************************************
     * METRICS
     *****************************************************************************************/

    private void broadcastScreenLoadedEvent() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        // Page view for the unlock screen, sent once per first creation.
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "page");
        map.put("event.properties.fido", "true");

        // Broadcast the page view event
        MetricsEventBroadcaster.broadcastEvent("pageView", Collections.emptyMap(), null, map);
    }

    private void broadcastFidoFingerprintInitiated() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        // "api" category: the FIDO fingerprint request has started.
        map.put("event.event_category", "api");
        map.put("event.properties.fido", "true");

        // Broadcast the event indicating the FIDO fingerprint sign in was initiated
        MetricsEventBroadcaster.broadcastEvent("fingerprint_sign_in_initiated", Collections.emptyMap(), null, map);
    }

    private void broadcastFidoFingerprintCompleted() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "appSession");
        map.put("event.properties.fido", "true");

        // Broadcast the event indicating the FIDO fingerprint sign in completed
        MetricsEventBroadcaster.broadcastEvent("fingerprint_sign_in_completed", Collections.emptyMap(), null, map);
    }

    private void broadcastClassicFingerprintInitiated() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        // Same category and properties as the FIDO initiated event; only the event name differs.
        map.put("event.event_category", "api");
        map.put("event.properties.fido", "true");

        // Broadcast the event indicating the classic fingerprint prompt was initiated
        MetricsEventBroadcaster.broadcastEvent("fingerprint_classic_initiated", Collections.emptyMap(), null, map);
    }

    private void broadcastClassicFingerprintCompleted() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "appSession");
        map.put("event.properties.fido", "true");

        // Broadcast the event indicating the classic fingerprint prompt completed
        MetricsEventBroadcaster.broadcastEvent("fingerprint_classic_completed", Collections.emptyMap(), null, map);
    }

    private void broadcastClassicFingerprintCanceled() {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "appSession");
        map.put("event.properties.fido", "true");

        // Broadcast the event indicating the classic fingerprint prompt was canceled
        MetricsEventBroadcaster.broadcastEvent("fingerprint_classic_canceled", Collections.emptyMap(), null, map);
    }

    private void broadcastUnlockPromptPresented() {

        // Determine how long it took from the screen loading until the prompt was presented to the user

        Date now = new Date();
        // Elapsed seconds between screen load and prompt, e.g. 1,500 ms gives 1.5. Math.abs keeps
        // the value non-negative.
        float duration = Math.abs(startDate.getTime() - now.getTime()) / 1000.0f;

        // Sent from both the local dialog and the FIDO authenticationPrompted paths.
        broadcastUnlockPromptPresented(duration);
    }

    private void broadcastUnlockPromptPresented(float duration) {
        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "appSession");
        map.put("event.properties.fido", "true");
        // Duration is sent as the string form of a float, e.g. "1.5".
        map.put("event.properties.duration", String.valueOf(duration));

        // Broadcast the event indicating the time it took from the screen loaded to the prompt presentation
        MetricsEventBroadcaster.broadcastEvent("pageView", Collections.emptyMap(), null, map);

    }

    /**
     * Unlike the other events, this one goes through the static broadcastEvent together with the
     * offering id.
     */
    private void broadcastApplicationUnlock() {

        // Create a map indicating how the user unlocked the application
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Application Unlock");
        map.put("event.event_category", "appSession");
        map.put("event.properties.application_unlock_method", "fingerprint");

        // Broadcast the application unlock event
        MetricsEventBroadcaster.broadcastEvent("application_unlock", Collections.emptyMap(), getOfferingId(), map);
    }

    private void broadcastError(String errorName, String errorDescription) {

        // Create a map containing all of the values needed to broadcast the event
        Map<String, String> map = new HashMap<>();
        map.put("event.screen_id", "Sign In");
        // The error domain is derived from this class's package.
        map.put("event.properties.error_domain", MetricsEventBroadcaster.getErrorDomain(getClass().getPackage()));
        map.put("event.properties.error_description", errorDescription);
        // Reported under the "Sign In" screen id, not "Application Unlock".
        map.put("event.event_category", "error");

        // Broadcast the error event
        MetricsEventBroadcaster.broadcastEvent(errorName, Collections.emptyMap(), getOfferingId(), map);
    }
    /*****************************************************************************************
     * DATA MEMBERS
     *****************************************************************************************/

    // Start date used for metrics purposes
    private Date startDate;

}
