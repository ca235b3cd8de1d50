/*
 * Unlocks the application with the device screen lock through FIDO authentication. On first
 * creation it records a start time, emits page and initiation metrics, shows a progress dialog,
 * locks screen orientation and starts authentication with the SCREEN_LOCK type. Results come back
 * through the inherited callbacks: success unlocks the app, broadcasts that the challenge passed
 * and finishes the activity, while failure or cancel signs the user out. A saved-state marker
 * stops recreation from starting a second attempt, and onDestroy releases the orientation lock.
 */
package com.intuit.spc.authorization.ui.passcode;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataException;
import com.intuit.spc.authorization.handshake.internal.security.SecureDataHelperKt;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask;
import com.intuit.spc.authorization.ui.signout.SecureChallengeSignOutAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.signout.SignOutAsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.util.ScreenOrientationLocker;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScreenLockChallengeFragment extends FidoAuthenticationChallengeFragment {

    /**
     * Argument key for the fallback flag; the flag only changes the progress dialog title.
     */
    private static final String ARG_IS_FALLBACK = "IsFallback";
    /**
     * Kept for the fragment's whole life, so onDestroy can undo the lock taken in onCreate.
     */
    private ScreenOrientationLocker screenOrientationLocker = new ScreenOrientationLocker();
    /**
     * Start of the first attempt, used to time how long the unlock prompt takes to appear.
     */
    private Date startDate;

    public static ScreenLockChallengeFragment newInstance(@NonNull ScreenLockChallengeConfiguration configuration) {
        ScreenLockChallengeFragment fragment = new ScreenLockChallengeFragment();
        // The fallback flag is added to the configuration's bundle and stored as fragment
        // arguments, so it stays available after the fragment is recreated.
        Bundle args = configuration.getBundle();
        args.putBoolean(ARG_IS_FALLBACK, configuration.isFallback());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first creation starts authentication. A recreated fragment gets a non-null
        // saved state because of the marker written in onSaveInstanceState, so it does not start a
        // second attempt.
        if (savedInstanceState == null) {
            startDate = new Date();
            broadcastScreenLoadedEvent();
            broadcastFidoScreenLockInitiated();

            // Missing arguments count as not fallback.
            boolean isFallback = getArguments() != null && getArguments().getBoolean(ARG_IS_FALLBACK);
            // override progressbar text if in fallback flow
            if (isFallback) {
                showProgressDialogWithTitle(R.string.please_wait);
            } else {
                showProgressDialogWithTitle(R.string.signing_in);
            }

            // Orientation is locked before authentication starts, so rotating the device does not
            // recreate the screen while the prompt is up.
            screenOrientationLocker.lock(getActivity());
            fidoAuthenticationAsync(FidoAuthenticatorType.SCREEN_LOCK);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in onCreate.
        screenOrientationLocker.unlock(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Allow savedInstanceState to be non-null
        // The subsequent call to onCreate will now have a nonnull savedInstanceState
        // which prevents this initial attempt at authentication taking place again
        outState.putBoolean("Saved", true);
    }


    @Override
    public void authenticationPrompted() {
        super.authenticationPrompted();

        Date now = new Date();
        // Elapsed time from creation to the prompt. For example, a start 1500 ms before the prompt
        // gives 1500 / 1000 = 1.5 seconds. abs keeps the value positive even if the clock moved
        // backwards.
        long timePassedInMillis = Math.abs(startDate.getTime() - now.getTime());
        float timePassedInSeconds = ((float) timePassedInMillis) / 1000;

        broadcastUnlockPromptPresented(timePassedInSeconds);
    }

    @Override
    protected void onAuthenticationSuccess() {
        Logger.getInstance().logInfo("Successful screen lock challenge");

        // Completion and unlock metrics are sent before the unlock; the base
        // authenticationCompleted unlocks once more after this hook returns.
        broadcastFidoScreenLockCompleted();
        broadcastApplicationUnlock();

        getAuthorizationClient().unlockApplicationInternal();
        // Lets listeners know the challenge passed before the activity is asked to finish.
        authorizationClientActivityInteraction.sendLocalBroadcast(new Intent("ACTION_SCREEN_LOCK_CHALLENGE_PASSED"));

        gotoNextFragmentOrFinishActivity();
    }

    @Override
    protected void onAuthenticationFailure(@NonNull final FidoAuthenticationAsyncTask.Result result) {
        Logger.getInstance().logInfo("Screen lock challenge failed, sign out");
        // Uses the error's message when there is one, and the literal "Error" otherwise.
        broadcastError("Sign In via Screen Lock Error", result.error != null ? result.error.getMessage() : "Error");

        signOut();
    }

    @Override
    protected void onAuthenticationCanceled() {
        Logger.getInstance().logInfo("Screen lock challenge canceled, sign out");
        // Cancelling the screen lock is treated like a failure and ends the session.
        signOut();
    }

    private void signOut() {
        // Adds a headless sign-out task fragment under its class name, carrying the
        // screen-lock-failure cause and the broadcast action it should send. If anything throws,
        // including a null fragment manager, the stored tokens are deleted here and the activity
        // bails out.
        try {
            SecureChallengeSignOutAsyncBackgroundTaskFragment fragment = new SecureChallengeSignOutAsyncBackgroundTaskFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("ARG_SIGNOUT_CAUSE", SignOutAsyncBackgroundTaskFragment.SignoutCause.APP_SCREEN_LOCK_FAILURE);
            bundle.putString(SecureChallengeSignOutAsyncBackgroundTaskFragment.SIGNOUT_ACTION_INTENT, "ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT");
            fragment.setArguments(bundle);
            getFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
        } catch (Throwable e) {
            Logger.getInstance().logWarn(TAG + ": " + e.toString());
            try {
                SecureDataHelperKt.deleteTokenData(authorizationClientActivityInteraction.getDefaultAuthorizationClient().getSecureData());
            } catch (SecureDataException secureDataException) {
                Logger.getInstance().logError("ScreenLockChallengeFragment.signOut():" + secureDataException.toString());
            }
            authorizationClientActivityInteraction.bailout();
        }
    }

    @Override
    protected void onAuthenticationFallback() {
        // Screen lock has no fallback path, so this only logs; it neither signs out nor finishes.
        Logger.getInstance().logError("Fallback option selected from screen lock challenge. This shouldn't happen.");
    }

    private void broadcastScreenLoadedEvent() {
        // Each metric helper builds a new property map with the Application Unlock screen id and
        // passes it with an empty second map; only some of them pass the offering id.
        Map<String, String> properties = new HashMap<>();
        properties.put("event.screen_id", "Application Unlock");
        properties.put("event.event_category", "page");
        properties.put("event.properties.fido", "true");
        MetricsEventBroadcaster.broadcastEvent("pageView", Collections.emptyMap(), null, properties);
    }

    private void broadcastFidoScreenLockInitiated() {
        Map<String, String> properties = new HashMap<>();
        properties.put("event.screen_id", "Application Unlock");
        properties.put("event.event_category", "api");
        properties.put("event.properties.fido", "true");
        MetricsEventBroadcaster.broadcastEvent("screen_lock_sign_in_initiated", Collections.emptyMap(), null, properties);
    }

    private void broadcastFidoScreenLockCompleted() {
        Map<String, String> properties = new HashMap<>();
        properties.put("event.screen_id", "Application Unlock");
        properties.put("event.event_category", "appSession");
        properties.put("event.properties.fido", "true");
        MetricsEventBroadcaster.broadcastEvent("screen_lock_sign_in_completed", Collections.emptyMap(), null, properties);

    }

    private void broadcastUnlockPromptPresented(float timePassedInSeconds) {
        Map<String, String> properties = new HashMap<>();
        properties.put("event.screen_id", "Application Unlock");
        properties.put("event.event_category", "appSession");
        properties.put("event.properties.fido", "true");
        // The duration is the float seconds as text, for example "1.5".
        properties.put("event.properties.duration", String.valueOf(timePassedInSeconds));
        MetricsEventBroadcaster.broadcastEvent("pageView", Collections.emptyMap(), null, properties);
    }

    private void broadcastApplicationUnlock() {
        Map<String, String> properties = new HashMap<>();
        properties.put("event.screen_id", "Application Unlock");
        properties.put("event.event_category", "appSession");
        properties.put("event.properties.application_unlock_method", "screenLock");

        // Records screenLock as the unlock method, tagged with the offering id.
        MetricsEventBroadcaster.broadcastEvent("application_unlock", Collections.emptyMap(), getOfferingId(), properties);
    }

    private void broadcastError(String eventLabel, String message) {
        Map<String, String> properties = new HashMap<>();
        // Error events use the Sign In screen id and an error domain derived from this class's
        // package.
        properties.put("event.screen_id", "Sign In");
        properties.put("event.properties.error_domain", MetricsEventBroadcaster.getErrorDomain(getClass().getPackage()));

        properties.put("event.properties.error_description", message);
        properties.put("event.event_category", "error");

        MetricsEventBroadcaster.broadcastEvent(eventLabel, Collections.emptyMap(), getOfferingId(), properties);
    }
}
