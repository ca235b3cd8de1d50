/*
 * Drives the authorization SDK's sign-in activity under Robolectric against a sign-in server that
 * setUp builds before each test. It covers plain sign-in, refusals, and the extra steps the server
 * can demand: phone code, password change, consent, account choice, password check, identity
 * questions, contact info, welcome back, captcha and step-up. Each test first sets the server's
 * demands, then starts the screen, types, clicks and waits through AuthorizationClientTest.await
 * until a view shows or a broadcast arrives. Success is judged by the first collected broadcast,
 * the client's authorization state, and whether the activity is finishing.
 */
package com.intuit.spc.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.intuit.iip.accountinfo.ui.AccountInfoActivity;
import com.intuit.iip.fido.android.FidoApplication;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration;
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.signin.SignInStandInServer;

/** The SDK's sign-in screen, started as the app's AuthManager.login starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthorizationClientActivityTest.HostApp.class)
public class AuthorizationClientActivityTest {
    /**
     * The account the tests sign in with, passed to the host in setUp; later server calls attach
     * extra steps to this username.
     */
    private static final String USERNAME = "bob@example.com";
    private static final String PASSWORD = "Sign-In-Test-7";

    /** The host app: its Application hands the SDK the client, as the SDK requires, and takes its app lock. */
    public static class HostApp extends FidoApplication implements AuthorizationClientIntegration {
        /**
         * Public so the test setup can assign it; the tests read its authorization state after
         * each flow.
         */
        public AuthorizationClient client;

        @Override
        public AuthorizationClient getDefaultAuthorizationClient() {
            return client;
        }
    }

    private StandInHost host;
    private SignInStandInServer server;
    private HostApp app;
    /**
     * Intents the host collected for the actions named in setUp. Tests treat the first one as the
     * broadcast that ended the flow.
     */
    private List<Intent> broadcasts;

    @Before
    public void setUp() throws Exception {
        // Passes the account's credentials and the action names whose broadcasts the tests read
        // back through receivedIntents.
        host = new StandInHost(USERNAME, PASSWORD, "ACTION_ON_SIGN_IN_SUCCESS", "ACTION_ON_SIGN_IN_BACK_BUTTON", "ACTION_ON_SIGN_UP_REQUESTED",
                "ACTION_RECAPTCHA_COMPLETED");
        server = host.server;
        app = host.app;
        broadcasts = host.receivedIntents;
    }

    @After
    public void tearDown() {
        // Runs after every test, so the next test builds a new host, server and app.
        host.stop();
    }

    /**
     * Turns on the One Intuit experience and the sign-up option. The create-account test clicks a
     * button that this option puts on the screen.
     */
    private AuthorizationClientActivity startSignIn() {
        SignInConfiguration configuration = new SignInConfiguration();
        configuration.enableOneIntuitAccountExperience(true);
        configuration.setDisplaySignUpOption(true);
        return host.start(configuration);
    }

    /**
     * Fills both fields and taps sign in. The outcome comes later, so callers wait on a view or a
     * broadcast afterwards.
     */
    private void enterAndSignIn(AuthorizationClientActivity activity, String username, String password) {
        ((TextView) activity.findViewById(R.id.user_id_edit_text)).setText(username);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * Returns the error text only while its view is visible, and null otherwise. So null means no
     * error is shown, not an empty message.
     */
    private String errorShown(AuthorizationClientActivity activity) {
        TextView error = activity.findViewById(R.id.sign_in_error_text_view);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void signInWithAccountOfServerEndsFlowSignedIn() throws Exception {
        AuthorizationClientActivity activity = startSignIn();

        enterAndSignIn(activity, USERNAME, PASSWORD);
        // The broadcast follows the server's answer rather than the click itself, so the test
        // waits for the first one.
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());

        assertEquals("ACTION_ON_SIGN_IN_SUCCESS", broadcasts.get(0).getAction());
        assertEquals(USERNAME, broadcasts.get(0).getStringExtra("KEY_USERNAME"));
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndStaysSignedOut() throws Exception {
        AuthorizationClientActivity activity = startSignIn();

        enterAndSignIn(activity, USERNAME, "not-the-password");
        AuthorizationClientTest.await(() -> errorShown(activity) != null);

        assertEquals("The username or password is incorrect", errorShown(activity));
        assertEquals(AuthorizationState.SIGNED_OUT, app.client.getAuthorizationState());
        // A failed sign-in must send no broadcast and keep the screen open for another try.
        assertTrue(broadcasts.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyUsernameIsRefusedByTheScreen() {
        AuthorizationClientActivity activity = startSignIn();

        // Whitespace alone counts as an empty username. It is refused on the screen itself, so no
        // wait is needed, and no progress bar may show.
        enterAndSignIn(activity, "  ", PASSWORD);

        assertEquals(activity.getString(R.string.sign_in_enter_user_id), errorShown(activity));
        assertFalse(activity.findViewById(R.id.sign_in_progress_bar).isShown());
    }

    @Test
    public void backAndCreateAccountEndTheFlowWithTheirBroadcasts() {
        // Each action gets its own screen. Back runs first, so its broadcast is at index 0 and
        // create-account's is at index 1.
        startSignIn().onBackPressed();
        startSignIn().findViewById(R.id.create_account_button).performClick();
        // Idles the main looper so work posted by the click, including any broadcast, runs before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("ACTION_ON_SIGN_IN_BACK_BUTTON", broadcasts.get(0).getAction());
        assertEquals("ACTION_ON_SIGN_UP_REQUESTED", broadcasts.get(1).getAction());
    }

    @Test
    public void captchaPageIsToldItsFlowAndHandsTheSolvedTokenBack() throws Exception {
        Bundle arguments = new Bundle();
        arguments.putSerializable("captcha_flow_type", CaptchaFragment.CaptchaFlowType.API_CAPTCHA);
        // Starts the screen with a CaptchaConfiguration instead of a sign-in. The flow type in the
        // arguments reaches the page as its calling_context query parameter.
        AuthorizationClientActivity activity = host.start(new CaptchaConfiguration(arguments));
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertEquals("API_CAPTCHA", Uri.parse(pageUrl).getQueryParameter("calling_context"));

        // The solved URL is fed to the page's WebViewClient. A return of true means the client
        // handled it instead of loading it, and its captcha_token must come back in the
        // broadcast's ARG_CAPTCHA_TOKEN.
        String solved = AuthorizationClientTest.solveCaptcha(pageUrl);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, solved));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Uri.parse(solved).getQueryParameter("captcha_token"), broadcasts.get(0).getStringExtra("ARG_CAPTCHA_TOKEN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneCodeRefusesWrongCodeAndSignsInWithTheOneSent() throws Exception {
        // A verified phone makes sign-in ask for a code sent to it. The screen masks the number
        // down to its last four digits, so +1 650 555 0123 shows as •••-•••-0123.
        server.verifyPhone(USERNAME, "+1 650 555 0123");
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);

        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code));
        assertEquals("•••-•••-0123", ((TextView) activity.findViewById(R.id.one_time_password_destination)).getText().toString());
        // The code the server last issued for the user, read straight from the server instead of
        // from a text message.
        String code = server.lastCode(USERNAME);

        EditText codeView = activity.findViewById(R.id.one_time_password_code);
        // The wrong code is always different from the real one: 111111 if the real code is 000000,
        // and 000000 otherwise. Setting the text alone submits it; no button is clicked.
        codeView.setText(code.equals("000000") ? "111111" : "000000");
        // Waits for both the failure message and the field being enabled again. Together they show
        // the check has finished and a new code can be typed.
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_message) && codeView.isEnabled());
        assertEquals(activity.getString(R.string.mfa_confirmation_code_entry_failure_dialog_message_text),
                ((TextView) activity.findViewById(R.id.one_time_password_message)).getText().toString());
        assertEquals(AuthorizationState.SIGNED_OUT, app.client.getAuthorizationState());

        codeView.setText(code);
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(USERNAME, broadcasts.get(0).getStringExtra("KEY_USERNAME"));
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
        assertTrue(activity.isFinishing());
        // The sign-in is recorded as a plain one is (the app lock reads its time).
        assertNotNull(app.client.getSecureData().getLastSignInDateTime());
    }

    @Test
    public void passwordThatMustChangeIsChangedBeforeSignIn() throws Exception {
        // The server now demands a new password after the old one is accepted, before it will
        // complete sign-in.
        server.mustChangePassword(USERNAME);
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.update_password_new_password));

        ((TextView) activity.findViewById(R.id.update_password_new_password)).setText(PASSWORD);
        activity.findViewById(R.id.update_password_button).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.update_password_message));
        // Reusing the current password is refused with the server's message. A different password
        // then completes the sign-in.
        assertEquals("Choose a password you haven't used before", ((TextView) activity.findViewById(R.id.update_password_message)).getText().toString());

        ((TextView) activity.findViewById(R.id.update_password_new_password)).setText("New-Password-8");
        activity.findViewById(R.id.update_password_button).performClick();
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    @Test
    public void consentAskedAfterTheCodeIsAcceptedBeforeSignIn() throws Exception {
        server.verifyPhone(USERNAME, "+1 650 555 0123");
        // Both a code and consent are due. Consent is asked only after the code is accepted, and
        // no broadcast is sent until agree is tapped.
        server.needsConsent(USERNAME);
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code));

        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode(USERNAME));
        AuthorizationClientTest.await(() -> shown(activity, R.id.consent_agree_button));
        assertTrue(broadcasts.isEmpty());

        activity.findViewById(R.id.consent_agree_button).performClick();
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals("ACTION_ON_SIGN_IN_SUCCESS", broadcasts.get(0).getAction());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    @Test
    public void accountChosenAmongThoseSharingTheEmailIsSignedIn() throws Exception {
        // Two accounts share one email, so signing in by that email brings up a choice of two
        // rows.
        server.addAccount("bob-books", PASSWORD, "family@example.com");
        server.addAccount("bob-shop", PASSWORD, "family@example.com");
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, "family@example.com", PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.select_account_accounts_layout));

        ViewGroup accounts = activity.findViewById(R.id.select_account_accounts_layout);
        assertEquals(2, accounts.getChildCount());
        // Clicks only the row whose display name is bob-shop; the other account is left alone.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            View row = accounts.getChildAt(i);
            if ("bob-shop".equals(((TextView) row.findViewById(R.id.select_account_display_name_text_view)).getText().toString())) {
                row.performClick();
            }
        }
        // Waits for both the broadcast and the client's username becoming the chosen account, not
        // the email that was typed.
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty() && "bob-shop".equals(app.client.getUsername()));
        assertEquals("ACTION_ON_SIGN_IN_SUCCESS", broadcasts.get(0).getAction());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    @Test
    public void stepUpByThePhoneCodeOpensAccountInfosGuardedPage() throws Exception {
        // With the phone only on file, sign-in ends on the password alone. The number is used
        // later by the step-up.
        server.addPhone(USERNAME, "+1 650 555 0123");
        enterAndSignIn(startSignIn(), USERNAME, PASSWORD);
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        // Raising the target assurance level to 2 puts the password-only session below it.
        app.client.setTargetAAL(2);
        AccountInfoActivity accountInfo = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();

        // A password session is below the target: the guarded page opens the step-up flow first.
        AuthorizationClientTest.await(() -> shadowOf(accountInfo).peekNextStartedActivityForResult() != null);
        // Robolectric records started activities but does not run them, so the step-up intent is
        // launched by hand as its own activity.
        ShadowActivity.IntentForResult stepUp = shadowOf(accountInfo).getNextStartedActivityForResult();
        AuthorizationClientActivity activity = Robolectric.buildActivity(AuthorizationClientActivity.class, stepUp.intent).setup().get();
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code));
        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode(USERNAME));
        AuthorizationClientTest.await(activity::isFinishing);

        // The step-up screen's result code and intent are handed back to the account-info screen,
        // which then loads its page.
        shadowOf(accountInfo).receiveResult(stepUp.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        WebView page = (WebView) accountInfo.getSupportFragmentManager().findFragmentById(R.id.accountInfoFragment).getView();
        AuthorizationClientTest.await(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The loaded URL is the assert's message, so a failure shows where the page went.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(app.client.getConfigurationUtil().getAccountInfoUrl()));
    }

    @Test
    public void passwordAskedAgainRefusesAWrongOneAndSignsInWithTheAccounts() throws Exception {
        // The server asks for the password a second time after the first sign-in attempt.
        server.verifyPassword(USERNAME);
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.verify_password_password));

        ((TextView) activity.findViewById(R.id.verify_password_password)).setText("not-the-password");
        activity.findViewById(R.id.verify_password_button).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.verify_password_message));
        assertEquals("The password is incorrect", ((TextView) activity.findViewById(R.id.verify_password_message)).getText().toString());
        assertEquals(AuthorizationState.SIGNED_OUT, app.client.getAuthorizationState());

        ((TextView) activity.findViewById(R.id.verify_password_password)).setText(PASSWORD);
        activity.findViewById(R.id.verify_password_button).performClick();
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    @Test
    public void identityQuestionsRefuseAWrongAnswerAndSignInWithTheRightOnes() throws Exception {
        // Two multiple-choice questions. The answers that later pass are the first choice listed
        // for each.
        server.addIdentityQuestion(USERNAME, "Which street have you lived on?", "Elm Street", "Oak Avenue", "Pine Road");
        server.addIdentityQuestion(USERNAME, "Which bank holds your car loan?", "First Harbor Bank", "Valley Credit");
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);

        // One wrong answer out of two fails the whole set, and the questions are asked again from
        // the first.
        answer(activity, "Which street have you lived on?", "Oak Avenue");
        answer(activity, "Which bank holds your car loan?", "First Harbor Bank");
        AuthorizationClientTest.await(() -> shown(activity, R.id.identity_proofing_message));
        assertEquals("Your answers don't match our records", ((TextView) activity.findViewById(R.id.identity_proofing_message)).getText().toString());
        assertEquals(AuthorizationState.SIGNED_OUT, app.client.getAuthorizationState());

        answer(activity, "Which street have you lived on?", "Elm Street");
        answer(activity, "Which bank holds your car loan?", "First Harbor Bank");
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    /** Waits for [question] and taps its choice [text]. */
    private static void answer(AuthorizationClientActivity activity, String question, String text) throws Exception {
        // Questions show one at a time, so this waits until the question text matches. It then
        // clicks every choice whose label equals text; if none matches, nothing is clicked.
        AuthorizationClientTest.await(() -> shown(activity, R.id.question_text_view)
                && question.equals(((TextView) activity.findViewById(R.id.question_text_view)).getText().toString()));
        ViewGroup choices = activity.findViewById(R.id.question_choices_layout);
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (text.equals(((TextView) choices.getChildAt(i).findViewById(R.id.labelTextView)).getText().toString())) {
                choices.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void missingContactInfoIsCollectedWithThePasswordBeforeSignInEnds() throws Exception {
        // Created with a null email so contact info is due. Email and password are sent together,
        // and a wrong password refuses the form without ending the flow.
        server.addAccount("newcomer", PASSWORD, null);
        server.collectContactInfo("newcomer");
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, "newcomer", PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.collect_contact_info_password));

        ((TextView) activity.findViewById(R.id.collect_contact_info_email)).setText("newcomer@example.com");
        ((TextView) activity.findViewById(R.id.collect_contact_info_password)).setText("not-the-password");
        activity.findViewById(R.id.collect_contact_info_button).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.collect_contact_info_message));
        assertTrue(broadcasts.isEmpty());

        ((TextView) activity.findViewById(R.id.collect_contact_info_password)).setText(PASSWORD);
        activity.findViewById(R.id.collect_contact_info_button).performClick();
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals("ACTION_ON_SIGN_IN_SUCCESS", broadcasts.get(0).getAction());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    /** Signs in, through its sign-in code, an account whose contact info is due, with [phoneOnFile]. */
    private AuthorizationClientActivity signInWithContactInfoDue(String phoneOnFile) throws Exception {
        // Sign-in passes through a code sent to the verified number. phoneOnFile decides what
        // follows: a +1 number reaches welcome back in these tests, an +81 one does not.
        server.verifyPhone(USERNAME, "+1 650 555 0123");
        server.addPhone(USERNAME, phoneOnFile);
        server.contactInfoUnconfirmed(USERNAME, "Bob", "Example");
        AuthorizationClientActivity activity = startSignIn();
        enterAndSignIn(activity, USERNAME, PASSWORD);
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code));
        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode(USERNAME));
        return activity;
    }

    /**
     * Uses a +1 number on file. No broadcast may have arrived yet, since sign-in waits on the
     * welcome-back step.
     */
    private AuthorizationClientActivity signInToWelcomeBack() throws Exception {
        AuthorizationClientActivity activity = signInWithContactInfoDue("+1 650 555 0177");
        AuthorizationClientTest.await(() -> shown(activity, R.id.wbContinueButton));
        assertTrue(broadcasts.isEmpty());
        return activity;
    }

    @Test
    public void phoneOnFileOutsideTheTextingCountriesGetsNoWelcomeBack() throws Exception {
        // +81 falls outside the texting countries. The flow skips welcome back, ends signed in,
        // and records no contact info.
        signInWithContactInfoDue("+81 3 1234 5678");

        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(USERNAME, broadcasts.get(0).getStringExtra("KEY_USERNAME"));
        assertFalse(server.contactInfoRecorded(USERNAME));
    }

    @Test
    public void numberChangedOnWelcomeBackAfterThePasswordTimerNeedsThePassword() throws Exception {
        // The password timer is overridden to 1, so changing the number on welcome back asks for
        // the password again before anything is recorded.
        app.client.getTestingConfiguration().setPasswordTimerOverride(1);
        AuthorizationClientActivity activity = signInToWelcomeBack();

        ((EditText) activity.findViewById(R.id.phoneEditText)).setText("650 555 0188");
        activity.findViewById(R.id.wbContinueButton).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.editText));
        assertFalse(server.contactInfoRecorded(USERNAME));

        ((EditText) activity.findViewById(R.id.editText)).setText(PASSWORD);
        activity.findViewById(R.id.wbContinueButton).performClick();
        AuthorizationClientTest.await(() -> "+16505550188".equals(server.lastConfirmationPhone(USERNAME)));
        assertTrue(server.contactInfoRecorded(USERNAME));
    }

    @Test
    public void welcomeBackConfirmsThePhoneOnFileByItsCodeThenSignsIn() throws Exception {
        AuthorizationClientActivity activity = signInToWelcomeBack();

        // Continuing without changes sends a code to the phone on file, which the server sees as
        // +16505550177.
        activity.findViewById(R.id.wbContinueButton).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code) && server.lastCode(USERNAME) != null);
        assertEquals("+16505550177", server.lastConfirmationPhone(USERNAME));
        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode(USERNAME));

        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(USERNAME, broadcasts.get(0).getStringExtra("KEY_USERNAME"));
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
        assertTrue(server.contactInfoRecorded(USERNAME));
    }

    @Test
    public void welcomeBackRotatedStillSendsTheCode() throws Exception {
        signInToWelcomeBack();
        // recreate() rebuilds the activity as a rotation would. The new instance must still show
        // welcome back and still send the code.
        AuthorizationClientActivity activity = host.controller.recreate().get();
        AuthorizationClientTest.await(() -> shown(activity, R.id.wbContinueButton));

        activity.findViewById(R.id.wbContinueButton).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_code) && server.lastCode(USERNAME) != null);
        assertEquals("+16505550177", server.lastConfirmationPhone(USERNAME));
    }

    @Test
    public void phoneEditedOnTheCodeScreenGetsTheCodeAndSignsIn() throws Exception {
        AuthorizationClientActivity activity = signInToWelcomeBack();
        activity.findViewById(R.id.wbContinueButton).performClick();
        AuthorizationClientTest.await(() -> shown(activity, R.id.one_time_password_edit_button) && server.lastCode(USERNAME) != null);

        // The edit button opens a dialog with a phone field. Its positive button sends a new code
        // to the edited number, and the server then stores that number as the phone on file.
        activity.findViewById(R.id.one_time_password_edit_button).performClick();
        AuthorizationClientTest.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.phone_input_view) != null);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.phone_edit_text)).setText("650 555 0188");
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AuthorizationClientTest.await(() -> "+16505550188".equals(server.lastConfirmationPhone(USERNAME)));
        assertEquals("+16505550188", server.phoneOnFile(USERNAME));
        ((EditText) activity.findViewById(R.id.one_time_password_code)).setText(server.lastCode(USERNAME));
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
    }

    /**
     * A view that is not in the tree yet counts as not shown. isShown also needs every parent to
     * be visible.
     */
    private static boolean shown(AuthorizationClientActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
