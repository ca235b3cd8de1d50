/*
 * Runs the older app-lock challenges, screen lock and fingerprint, through
 * AuthorizationClientActivity under Robolectric on a device with no FIDO authenticator. setUp
 * signs the user in through StandInHost, listens for the challenge-passed, failure-sign-out and
 * sign-out-completed broadcasts, and then locks the app, so each test starts with a signed-in,
 * locked user. Any path that reaches FIDO is expected to show the no-authenticator error and to
 * sign out after OK. The helpers read that error from the latest dialog and confirm the sign-out,
 * and each test checks the exact sequence of broadcasts.
 */
package com.intuit.spc.authorization.ui.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.AuthorizationClientActivityTest.HostApp;
import com.intuit.spc.authorization.AuthorizationClientTest;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.StandInHost;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.ui.fingerprint.FingerprintConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Date;
import java.util.List;

/**
 * The older app lock's FINGERPRINT and SCREEN_LOCK flows of a locked app, as AuthorizationClientActivity runs
 * them (the tests start them, in the host's place), on the Nok Nok stand-in (a device without a FIDO
 * authenticator) and Robolectric's fingerprint reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class OlderAppLockTest {
    private static final String USERNAME = "dave@example.com";
    private static final String PASSWORD = "Older-Lock-Test-5";
    private static final String NO_AUTHENTICATOR = "No FIDO authenticator on this device";

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        host = new StandInHost(USERNAME, PASSWORD, "ACTION_FINGERPRINT_CHALLENGE_PASSED", "ACTION_FINGERPRINT_FAILURE_SIGN_OUT",
                "ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT", "ACTION_SIGN_OUT_COMPLETED").signedIn(USERNAME, PASSWORD);
        // Locking comes after signedIn, so every challenge sees a user who is both signed in and
        // locked.
        host.app.client.lockApplicationInternal();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Returns null while no dialog is showing, or while its message view is missing or empty. The
     * helper's poll therefore keeps waiting until error text is really on screen.
     */
    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    /** Answers OK to the FIDO error the screen shows and waits for the sign-out; gives the error. */
    private String okOnTheErrorThenSignedOut() throws Exception {
        // The error dialog appears asynchronously. The text is read after the poll succeeds and
        // before OK dismisses the dialog.
        AuthorizationClientTest.await(() -> errorShown() != null);
        String error = errorShown();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the error starts the sign-out. The helper waits for its completion broadcast,
        // checks the signed-out state and returns the error for the caller to compare.
        AuthorizationClientTest.await(() -> host.receivedActions.contains("ACTION_SIGN_OUT_COMPLETED"));
        assertEquals(AuthorizationState.SIGNED_OUT, host.app.client.getAuthorizationState());
        return error;
    }

    @Test
    public void screenLockWithoutAuthenticatorShowsWhyAndSignsOut() throws Exception {
        AuthorizationClientActivity activity = host.start(new ScreenLockChallengeConfiguration());

        assertEquals(NO_AUTHENTICATOR, okOnTheErrorThenSignedOut());
        // Exactly two actions are expected, in order: the screen-lock failure, then sign-out
        // completed.
        assertEquals(List.of("ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT", "ACTION_SIGN_OUT_COMPLETED"), host.receivedActions);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintSoonAfterSignInUnlocksWithTheDevicesReader() {
        // Declaring the fingerprint feature lets the challenge use the device reader. The last
        // test leaves it unset and gets the fallback button instead.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        AuthorizationClientActivity activity = host.start(new FingerprintConfiguration(new Bundle()));

        // Robolectric's fingerprint manager shadow lets the test report a successful read, and
        // idling the looper delivers that callback.
        ShadowFingerprintManager reader = Shadow.extract(host.app.getSystemService(FingerprintManager.class));
        reader.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        // Soon after sign-in, a good read unlocks without FIDO: the user stays signed in, only the
        // challenge-passed action is sent, and the activity finishes.
        assertEquals(AuthorizationState.SIGNED_IN, host.app.client.getAuthorizationState());
        assertEquals(List.of("ACTION_FINGERPRINT_CHALLENGE_PASSED"), host.receivedActions);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintAnHourAfterSignInGoesThroughFidoAndWithoutAuthenticatorSignsOut() throws Exception {
        // Backdates the last sign-in by 61 minutes (61 × 60 × 1000 = 3,660,000 ms). The
        // fingerprint challenge then goes through FIDO instead of the reader, and that fails on
        // this device.
        host.app.client.setLastSignInDateTime(new Date(System.currentTimeMillis() - 61 * 60 * 1000));
        host.start(new FingerprintConfiguration(new Bundle()));

        assertEquals(NO_AUTHENTICATOR, okOnTheErrorThenSignedOut());
        // The failure action here is the fingerprint one, not the screen-lock one.
        assertEquals(List.of("ACTION_FINGERPRINT_FAILURE_SIGN_OUT", "ACTION_SIGN_OUT_COMPLETED"), host.receivedActions);
    }

    @Test
    public void fingerprintWithoutReaderFallsBackToTheRegisteredScreenLock() throws Exception {
        // Screen locking is enabled before start, so the fingerprint dialog's fallback leads to
        // the screen-lock challenge.
        host.app.client.enableScreenLocking();
        AuthorizationClientActivity activity = host.start(new FingerprintConfiguration(new Bundle()));

        // With no fingerprint feature declared, the fingerprint dialog offers a fallback button.
        // Clicking it and draining the looper swaps in ScreenLockChallengeFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.fallback_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ScreenLockChallengeFragment);
        // The screen-lock challenge then fails through FIDO the same way, so the broadcasts are
        // the screen-lock ones.
        assertEquals(NO_AUTHENTICATOR, okOnTheErrorThenSignedOut());
        assertEquals(List.of("ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT", "ACTION_SIGN_OUT_COMPLETED"), host.receivedActions);
    }
}
