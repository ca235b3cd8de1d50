/*
 * Robolectric tests of the FIDO app lock in a host app configured as HostApp: StandInHost signs a
 * user in and records the broadcasts it listens for in order, and tearDown stops it.
 * comeBackWithAppLock turns on biometric or screen-lock unlock in the client's secure data, then
 * starts an activity so the app returns to the foreground and launches
 * FidoApplicationUnlockActivity with the client locked. The tests unlock with the device
 * credential, sign out when no authenticator exists, decline a biometric suggestion whose
 * registration failed, and try the screen-lock switch in security settings.
 */
package com.intuit.iip.fido.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.intuit.iip.fido.android.unlock.FidoApplicationUnlockActivity;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.AuthorizationClientActivityTest.HostApp;
import com.intuit.spc.authorization.AuthorizationClientTest;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.StandInHost;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.ui.settings.SecuritySettingsFragmentFactory;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The SDK's app lock as a host app that extends FidoApplication gets it, on the Nok Nok stand-in (a
 * device without a FIDO authenticator) and the host's keyguard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AppLockTest {
    private static final String USERNAME = "carol@example.com";
    private static final String PASSWORD = "App-Lock-Test-3";

    private StandInHost host;
    private HostApp app;
    private List<String> broadcasts;

    @Before
    public void setUp() throws Exception {
        // Names the five actions the host records; signedIn then signs the user in before each
        // test.
        host = new StandInHost(USERNAME, PASSWORD, "ACTION_APPLICATION_LOCKED", "ACTION_FINGERPRINT_CHALLENGE_PASSED",
                "ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT", "ACTION_SIGN_OUT_COMPLETED", "ACTION_ON_SIGN_IN_SUCCESS").signedIn(USERNAME, PASSWORD);
        app = host.app;
        broadcasts = host.receivedActions;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The user registered [biometric] or the screen lock earlier; the app now comes to the foreground. */
    private FidoApplicationUnlockActivity comeBackWithAppLock(boolean biometric) {
        // The flag is written in a blocking transaction so it is stored before the next activity
        // starts; the lambda returns kotlin.Unit because the API takes a Kotlin function.
        app.client.getSecureDataInternal().transactionBlocking(transaction -> {
            if (biometric) transaction.setFidoBiometricEnabled(true); else transaction.setFidoScreenLockEnabled(true);
            return kotlin.Unit.INSTANCE;
        });
        // Starting any FragmentActivity brings the app to the foreground, which is what triggers
        // the lock.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        // The unlock activity is started from the application, so its intent is read from the
        // app's shadow and the activity is then built by hand.
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(FidoApplicationUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(AuthorizationState.APPLICATION_LOCKED, app.client.getAuthorizationState());
        return Robolectric.buildActivity(FidoApplicationUnlockActivity.class, unlock).setup().get();
    }

    @Test
    public void lockedAppUnlocksWithTheDeviceScreenLock() {
        // Marking the keyguard secure makes a device credential available for the unlock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        FidoApplicationUnlockActivity activity = comeBackWithAppLock(true);
        // The unlock asks the system to confirm the device credential; the test answers with
        // RESULT_OK instead of showing a real screen.
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.intent.getAction());
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
        // Only these two actions arrive, in this order, so no sign-out took place.
        assertEquals(List.of("ACTION_APPLICATION_LOCKED", "ACTION_FINGERPRINT_CHALLENGE_PASSED"), broadcasts);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenLockWithoutAuthenticatorShowsWhyAndSignsOut() throws Exception {
        FidoApplicationUnlockActivity activity = comeBackWithAppLock(false);
        // The host has no FIDO authenticator, so the unlock fails and an AlertDialog explains why.
        AuthorizationClientTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("No authenticator available: NO_SUITABLE_AUTHENTICATOR", message.getText().toString());
        // Confirming the dialog starts the sign-out; the wait ends once the completed action
        // arrives.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuthorizationClientTest.await(() -> broadcasts.contains("ACTION_SIGN_OUT_COMPLETED"));

        assertEquals(AuthorizationState.SIGNED_OUT, app.client.getAuthorizationState());
        assertTrue(broadcasts.contains("ACTION_SCREEN_LOCK_FAILURE_SIGN_OUT"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInSuggestsBiometricUnlockWhoseRegistrationFailsThenMaybeLaterEndsSignedIn() throws Exception {
        // The biometric manager reports a strong biometric that can authenticate, so sign-in may
        // suggest biometric unlock.
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        // The delegate allows the suggestion only while its history is empty, that is, the first
        // time.
        app.client.setBiometricAuthSuggestionDelegate(suggestion -> suggestion.getSuggestionHistory().isEmpty());
        AuthorizationClientActivity activity = host.start(new SignInConfiguration());
        ((TextView) activity.findViewById(R.id.user_id_edit_text)).setText(USERNAME);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        activity.findViewById(R.id.sign_in_button).performClick();
        AuthorizationClientTest.await(() -> activity.findViewById(R.id.use_biometric_button) != null);
        // Sign-in success is not yet reported while the suggestion is showing.
        assertFalse(broadcasts.contains("ACTION_ON_SIGN_IN_SUCCESS"));

        FragmentManager prompt = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getChildFragmentManager();
        // The biometric prompt is a child fragment; executing pending transactions adds it, and
        // its removal means registration ended, here without enabling biometric locking.
        activity.findViewById(R.id.use_biometric_button).performClick();
        prompt.executePendingTransactions();
        AuthorizationClientTest.await(() -> prompt.getFragments().isEmpty());
        assertFalse(app.client.isBiometricLockingEnabledInternal());

        // Maybe later closes the suggestion; only then is sign-in success reported and the
        // activity finished.
        activity.findViewById(R.id.maybe_later_text_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(broadcasts.contains("ACTION_ON_SIGN_IN_SUCCESS"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void securitySettingsScreenLockSwitchWithoutAuthenticatorShowsWhyAndStaysOff() throws Exception {
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the settings fragment at once, so the switch can be found right after.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SecuritySettingsFragmentFactory().create()).commitNow();

        Switch screenLock = activity.findViewById(R.id.screen_lock_switch);
        assertTrue(screenLock.isShown());
        screenLock.performClick();
        AuthorizationClientTest.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No authenticator available: NO_SUITABLE_AUTHENTICATOR", message.getText().toString());
        // After the failure the switch stays unchecked and the client keeps screen locking off.
        assertFalse(screenLock.isChecked());
        assertFalse(app.client.isScreenLockingEnabledInternal());
    }
}
