/*
 * Drives sign-in, sign-up and sign-out end to end against a local sign-in server. setUp starts the
 * server with one account, points the HTTP client's server-URL system property and the accounts
 * host at it, and clears AuthManager's cached client so each test builds one bound to this server.
 * Tests open the authorization activity that AuthManager starts, type into its fields and tap
 * buttons. They then wait with await until a listener records an outcome in results or the screen
 * changes. tearDown restores the property, clears the client again and stops the server.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization;

import static com.intuit.spc.authorization.AuthorizationClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.intuitappshelllib.AppSandbox;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.ui.signup.SignUpAsyncBackgroundTaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.LocalHosts;
import standin.signin.SignInStandInServer;

/** Sign-in, sign-up and sign-out as the app runs them: AuthManager, the SDK's screens, AuthUserService, ContextDelegate. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /**
     * The one account setUp registers; the sign-in tests use it, and the sign-up tests reuse its
     * name to reach the taken-username path.
     */
    private static final String USERNAME = "ann@example.com";
    private static final String PASSWORD = "Scanner-Sign-In-7";

    /**
     * Started fresh in each setUp and stopped in tearDown; failedLogoutReportsOnlyTheFailure also
     * stops it partway through.
     */
    private SignInStandInServer server;
    /**
     * Value the server-URL property had before setUp, so tearDown can restore or clear it.
     */
    private String serverUrlBefore;
    private Application app;
    /**
     * Each listener callback appends here in call order: a fixed string for success and navigation
     * callbacks, or the error object on failure, so tests check both what happened and in what
     * order.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Used by startLogin, and also passed to signUp in the challenged-sign-up test, where the
     * final sign-in is reported through it.
     */
    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginSuccess() {
            results.add("signed in");
        }

        @Override
        public void onLoginFailure(Object loginError) {
            results.add(loginError);
        }

        @Override
        public void onCreateAccountClick() {
            results.add("create account");
        }
    };

    /**
     * Sign-up outcomes go to the same results list; onLoginRequested records that the user chose
     * to go to sign-in instead.
     */
    private final SignUpListener signUpListener = new SignUpListener() {
        @Override
        public void onSignUpSuccess() {
            results.add("signed up");
        }

        @Override
        public void onSignUpFailure(Object signedUpError) {
            results.add(signedUpError);
        }

        @Override
        public void onLoginRequested() {
            results.add("sign in");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SignInStandInServer.start();
        server.addAccount(USERNAME, PASSWORD, USERNAME);
        // setProperty returns the previous value, or null when none was set, which tearDown uses
        // to choose between clearing and restoring.
        serverUrlBefore = System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        // AuthUserService's host answers from the stand-in's v1/users/me.
        LocalHosts.point("accounts.platform.intuit.com", server.baseUrl().replaceAll("/$", ""));
        app = RuntimeEnvironment.getApplication();
        // Cleared before the test, so AuthManager builds a client against this server's URL
        // instead of reusing one from an earlier test.
        forgetClient();
    }

    @After
    public void tearDown() throws Exception {
        // Null means the property was unset before setUp, so it is removed rather than set back.
        if (serverUrlBefore == null) {
            System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        } else {
            System.setProperty(HttpClient.SERVER_URL_PROPERTY, serverUrlBefore);
        }
        // Cleared again so the next test does not inherit a client bound to this server, which is
        // stopped next.
        forgetClient();
        server.stop();
    }

    /** AuthManager keeps its client, bound to the server it first used, for the process. */
    private static void forgetClient() throws Exception {
        // Reaches the static field by reflection; null is a valid target because the field is
        // static, and getDeclaredField throws if the field is renamed.
        Field client = AuthManager.class.getDeclaredField("mAuthClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    private AuthorizationClientActivity startLogin() {
        // login starts the authorization activity from the application; building an activity from
        // that recorded intent and calling setup takes it through create, start and resume, so its
        // views exist.
        AuthManager.getInstance().login(loginListener, app, true);
        return Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets both fields directly and taps sign-in; the outcome arrives later, so callers wait for
     * it.
     */
    private void enterAndSignIn(AuthorizationClientActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.user_id_edit_text)).setText(USERNAME);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    private String pseudonym() {
        // Reads the pseudonym user id from the ReceiptCaptureData preferences; the empty default
        // marks it as not stored yet.
        return app.getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE).getString(app.getString(R.string.pseudonymUserId), "");
    }

    private AuthorizationState state() {
        // Asks the current client, which is the one built against this test's server.
        return AuthManager.getInstance().getAuthorizationClient().getAuthorizationState();
    }

    private AuthorizationClientActivity startSignUp() {
        // No login listener is passed here, unlike in the challenged-sign-up test.
        AuthManager.getInstance().signUp(signUpListener, null, app);
        return Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Types into each field as the user does, then taps the sign-up button. */
    private void fill(AuthorizationClientActivity activity, String email, String confirmEmail, String password) {
        ((EditText) activity.findViewById(R.id.emailEditText)).getText().append(email);
        ((EditText) activity.findViewById(R.id.confirmEmailEditText)).getText().append(confirmEmail);
        ((EditText) activity.findViewById(R.id.create_password_edit_text)).getText().append(password);
        ((EditText) activity.findViewById(R.id.confirm_password_edit_text)).getText().append(password);
        // Idling the main looper runs the work the click posted, such as field validation, before
        // the caller checks the screen.
        activity.findViewById(R.id.signUpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message in the error row under the field {@code fieldId}, or null when none shows. */
    private String errorUnder(AuthorizationClientActivity activity, int fieldId) {
        View field = activity.findViewById(fieldId);
        ViewGroup parent = (ViewGroup) field.getParent();
        // The error row is taken to be the sibling just after the field; getChildAt returns null
        // when the field is last, which counts as no error.
        View row = parent.getChildAt(parent.indexOfChild(field) + 1);
        // A row that exists but is hidden also counts as no error.
        if (row == null || !row.isShown()) return null;
        TextView text = row.findViewById(R.id.edit_text_error_layout_text_view);
        return text == null ? null : text.getText().toString();
    }

    private boolean requestStarted(AuthorizationClientActivity activity) {
        // The sign-up request runs in a fragment tagged with that class's name; if it is absent,
        // validation stopped the form before any request.
        return activity.getSupportFragmentManager().findFragmentByTag(SignUpAsyncBackgroundTaskFragment.class.getName()) != null;
    }

    /** Signs out through AuthManager; answers what its listener was told. */
    private List<String> logout() throws Exception {
        List<String> logout = new ArrayList<>();
        // The listener runs later, so the list is filled asynchronously; await below blocks until
        // one callback has added its entry.
        AuthManager.getInstance().logoutAsync(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                logout.add("signed out");
            }

            @Override
            public void onLogoutFailure(Object error) {
                logout.add("failed");
            }
        });
        await(() -> !logout.isEmpty());
        return logout;
    }

    @Test
    public void loginSignsInAfterWrongPasswordAndStoresUserInfo() throws Exception {
        AuthorizationClientActivity activity = startLogin();
        enterAndSignIn(activity, "not-the-password");
        // A wrong password shows the error text, leaves the client signed out and makes no
        // listener call.
        await(() -> activity.findViewById(R.id.sign_in_error_text_view).getVisibility() == View.VISIBLE);
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        assertTrue(results.isEmpty());

        // Second attempt on the same screen, now with the right password.
        enterAndSignIn(activity, PASSWORD);
        // The pseudonym is the last of the user info that AuthUserService stores.
        await(() -> !pseudonym().isEmpty());

        assertEquals("signed in", results.get(0));
        assertEquals(AuthorizationState.SIGNED_IN, state());
        // After sign-in the stored user id must be non-empty and equal to what DocServiceConstants
        // reports, and the pseudonym there must match preferences.
        assertTrue(new AuthUtil().isOIISignedIn());
        assertFalse(Prefs.INSTANCE.getIusUserId().isEmpty());
        assertEquals(Prefs.INSTANCE.getIusUserId(), DocServiceConstants.Companion.getUserID());
        assertEquals(pseudonym(), DocServiceConstants.Companion.getPseudonymUserId());
        assertEquals(USERNAME, AuthManager.getInstance().getUserName());
        // The app shell learns the user from the app's ContextDelegate.
        IContextDelegate.UserInfo user = ((AppSandbox) AppShell.getInstance().getAppSandbox()).getContextDelegate().getUserInfo();
        assertEquals(Prefs.INSTANCE.getIusUserId(), user.userId);
        assertEquals(USERNAME, user.email);
    }

    @Test
    public void backAndCreateAccountReachTheLoginListener() {
        // Back on one login screen and create-account on a second both reach loginListener; back
        // arrives as a login failure carrying AuthManager.BACK_KEY_PRESSED.
        startLogin().onBackPressed();
        startLogin().findViewById(R.id.create_account_button).performClick();
        // Idle so the create-account click's posted callback runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AuthManager.BACK_KEY_PRESSED, results.get(0));
        assertEquals("create account", results.get(1));
        assertEquals(AuthorizationState.SIGNED_OUT, state());
    }

    @Test
    public void logoutSignsOut() throws Exception {
        // Signs in first; the first entry in results marks sign-in as done.
        enterAndSignIn(startLogin(), PASSWORD);
        await(() -> !results.isEmpty());

        assertEquals(List.of("signed out"), logout());
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        assertFalse(new AuthUtil().isOIISignedIn());
    }

    /** The sign-in server is down, so the token is not revoked: only the failure is reported. */
    @Test
    public void failedLogoutReportsOnlyTheFailure() throws Exception {
        enterAndSignIn(startLogin(), PASSWORD);
        await(() -> !results.isEmpty());
        // With the server stopped before logout, the revoke request cannot succeed.
        server.stop();

        // Only the failure callback fires; no success is reported with it.
        assertEquals(List.of("failed"), logout());
    }

    @Test
    public void createAccountLandsSignedIn() throws Exception {
        AuthorizationClientActivity activity = startSignUp();

        // A new e-mail entered twice and a valid password pass validation, so the request is sent.
        fill(activity, "new@example.com", "new@example.com", PASSWORD);
        await(() -> !results.isEmpty());

        assertEquals(List.of("signed up"), results);
        assertEquals(AuthorizationState.SIGNED_IN, state());
        assertEquals("new@example.com", AuthManager.getInstance().getUserName());
        // The sign-up screen closes itself on success.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newAccountWhoseSignInIsChallengedSignsInAfterTheCode() throws Exception {
        // Makes the server demand a phone code before it signs in new accounts.
        server.verifyPhoneOfNewAccounts("+1 650 555 0123");
        // Both listeners are given; after the code, the outcome arrives as "signed in" from the
        // login listener rather than "signed up".
        AuthManager.getInstance().signUp(signUpListener, loginListener, app);
        AuthorizationClientActivity activity = Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        fill(activity, "new@example.com", "new@example.com", PASSWORD);
        // Waits for the one-time code field to appear; until the code is entered the client stays
        // signed out.
        await(() -> activity.findViewById(R.id.one_time_password_code) != null && activity.findViewById(R.id.one_time_password_code).isShown());
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode("new@example.com"));
        await(() -> !results.isEmpty());

        assertEquals(List.of("signed in"), results);
        assertEquals(AuthorizationState.SIGNED_IN, state());
    }

    @Test
    public void takenUsernameIsRefusedWithTheScreensMessage() throws Exception {
        AuthorizationClientActivity activity = startSignUp();
        FragmentManager fragments = activity.getSupportFragmentManager();
        EditText email = activity.findViewById(R.id.emailEditText);

        // Leaving the e-mail field (the username here) checks that it is free.
        email.requestFocus();
        email.getText().append(USERNAME);
        activity.findViewById(R.id.confirmEmailEditText).requestFocus();
        // Moving focus off the e-mail field triggers the availability check; its alert fragment
        // carries the unavailable title.
        await(() -> fragments.findFragmentByTag("CheckUsernameAvailability") != null);
        assertEquals(R.string.user_id_unavailable_alert_title,
                fragments.findFragmentByTag("CheckUsernameAvailability").getArguments().getInt("ARG_ALERT_DIALOG_TITLE_RES_ID"));

        // Asked anyway, the server refuses the account.
        fill(activity, "", USERNAME, PASSWORD);
        // Appending an empty string keeps the name already typed, so the form is sent with the
        // taken name in both fields and the server refuses it with the duplicate message.
        await(() -> fragments.findFragmentByTag("SignUpAsyncBackgroundTaskAlertDialog") != null);
        Bundle dialog = fragments.findFragmentByTag("SignUpAsyncBackgroundTaskAlertDialog").getArguments();
        assertEquals(R.string.sign_up_failure, dialog.getInt("ARG_ALERT_DIALOG_TITLE_RES_ID"));
        assertEquals(app.getString(R.string.duplicate_user_id_error_generic), dialog.getString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE"));
        // The refusal leaves the user signed out and calls no listener.
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        assertTrue(results.isEmpty());
    }

    @Test
    public void passwordBreakingARuleIsRefusedBeforeAnyRequest() {
        AuthorizationClientActivity activity = startSignUp();

        // A short password fails the client-side rules.
        fill(activity, "new@example.com", "new@example.com", "short");

        // The error text is looked up inside the create-password view by the shared error-text id.
        TextView error = activity.findViewById(R.id.createPasswordView).findViewById(R.id.edit_text_error_layout_text_view);
        assertTrue(error.isShown());
        assertEquals(app.getString(R.string.create_password_rules), error.getText().toString());
        // No background request fragment exists, so nothing was sent.
        assertFalse(requestStarted(activity));
        assertEquals(AuthorizationState.SIGNED_OUT, state());
    }

    @Test
    public void mismatchedConfirmEmailIsShownAsAnError() {
        AuthorizationClientActivity activity = startSignUp();

        // The confirmation differs from the e-mail, so an error shows under the confirm field and
        // no request starts.
        fill(activity, "new@example.com", "other@example.com", PASSWORD);

        assertEquals(app.getString(R.string.invalid_confirm_email_address), errorUnder(activity, R.id.confirmEmailEditText));
        assertFalse(requestStarted(activity));
    }
}
