/*
 * Runs the FIDO fingerprint registration prompts through AuthorizationClientActivity on a device
 * with no FIDO authenticator, where every registration is expected to fail and show an error
 * dialog. setUp builds a StandInHost that listens for registration, sign-in and sign-out
 * broadcasts and signs the user in first; tearDown stops its server. The optional prompt is
 * expected to end signed in after Maybe later. The forced prompt is expected to end signed out
 * once the error is acknowledged.
 */
package com.intuit.spc.authorization.ui.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.AuthorizationClientActivityTest.HostApp;
import com.intuit.spc.authorization.AuthorizationClientTest;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.StandInHost;
import com.intuit.spc.authorization.handshake.AuthorizationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The SDK's FIDO fingerprint registration prompts, started as a host starts them, on the Nok Nok stand-in (a device
 * without a FIDO authenticator).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class FidoRegistrationPromptTest {
    private static final String USERNAME = "erin@example.com";
    private static final String PASSWORD = "Fido-Prompt-Test-5";

    private StandInHost host;

    @Before
    public void setUp() throws Exception {
        // The user is signed in before either prompt starts. signedIn returns only once the last
        // sign-in time has been stored.
        host = new StandInHost(USERNAME, PASSWORD, "ACTION_ON_REGISTRATION_FAIL", "ACTION_ON_REGISTRATION_SUCCESS",
                "ACTION_ON_SIGN_IN_SUCCESS", "ACTION_SIGN_OUT_COMPLETED").signedIn(USERNAME, PASSWORD);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Waits until the latest dialog is an AlertDialog, then reads its standard message view, which
     * holds the error the prompt reports.
     */
    private String errorShown() throws InterruptedException {
        AuthorizationClientTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void fingerprintRegistrationWithoutAuthenticatorShowsWhyThenMaybeLaterEndsSignedIn() throws Exception {
        AuthorizationClientActivity activity = host.start(new FingerprintRegistrationConfiguration());

        // Tapping the fingerprint button starts registration. The failure broadcast arrives
        // asynchronously, so the test polls for it before it reads the dialog.
        activity.findViewById(R.id.use_fingerprint_button).performClick();
        AuthorizationClientTest.await(() -> host.receivedActions.contains("ACTION_ON_REGISTRATION_FAIL"));
        assertEquals("No FIDO authenticator on this device", errorShown());
        // A failed registration leaves biometric locking off and keeps the activity open.
        assertFalse(host.app.client.isBiometricLockingEnabledInternal());
        assertFalse(activity.isFinishing());

        // Maybe later dismisses the prompt. The recorded actions must then be exactly the failure
        // followed by sign-in success, in that order, and the activity finishes.
        activity.findViewById(R.id.maybe_later_text_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("ACTION_ON_REGISTRATION_FAIL", "ACTION_ON_SIGN_IN_SUCCESS"), host.receivedActions);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedFingerprintRegistrationWithoutAuthenticatorShowsWhyThenSignsOut() throws Exception {
        // The forced prompt starts registration by itself, with no button tap.
        host.start(new ForceFingerprintRegistrationConfiguration());

        AuthorizationClientTest.await(() -> host.receivedActions.contains("ACTION_ON_REGISTRATION_FAIL"));
        assertEquals("No FIDO authenticator on this device", errorShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-out follows only after OK on the error. The test then checks that the user is
        // signed out and that no sign-in success was ever sent.
        AuthorizationClientTest.await(() -> host.receivedActions.contains("ACTION_SIGN_OUT_COMPLETED"));

        assertEquals(AuthorizationState.SIGNED_OUT, host.app.client.getAuthorizationState());
        assertFalse(host.receivedActions.contains("ACTION_ON_SIGN_IN_SUCCESS"));
    }
}
