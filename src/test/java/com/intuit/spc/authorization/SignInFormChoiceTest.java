/*
 * Drives AuthorizationClientActivity under Robolectric through two sign-in forms that
 * SignInConfiguration selects: an identifier-first form, which asks for the identifier on one page
 * and the password on a second page, and a workforce flow, which loads a web page. setUp starts a
 * local sign-in server holding one account and points HttpClient at it through a system property.
 * It then gives the host app a new AuthorizationClient and records every ACTION_ON_SIGN_IN_SUCCESS
 * local broadcast. Each test builds the activity from the intent the client starts, types into
 * fields, clicks and drains the main looper, then asserts on views, broadcasts and client state;
 * tearDown clears the property and stops the server.
 */
package com.intuit.spc.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.iip.common.IdentityNamespace;
import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.signin.SignInStandInServer;

/** The sign-in flow's other forms, as SignInConfiguration chooses them: identifier first, and workforce. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AuthorizationClientActivityTest.HostApp.class)
public class SignInFormChoiceTest {
    /**
     * The username is passed to addAccount as both its first and third arguments, and the success
     * broadcast is expected to carry it back under KEY_USERNAME.
     */
    private static final String USERNAME = "ann@example.com";
    private static final String PASSWORD = "Identifier-First-3";

    private SignInStandInServer server;
    private AuthorizationClientActivityTest.HostApp app;
    /**
     * The receiver appends to this list, and the first test polls it until the success intent
     * arrives. JUnit builds a new instance for each test, so the list starts empty every time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be running and its base URL must be set as the system property before
        // any sign-in request is made, so the client's HTTP calls reach this server.
        server = SignInStandInServer.start();
        server.addAccount(USERNAME, PASSWORD, USERNAME);
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        app = (AuthorizationClientActivityTest.HostApp) RuntimeEnvironment.getApplication();
        // The client is stored on the host app, where start reads it to launch the activity.
        app.client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        // Only the success action is filtered, so sign-out or failure broadcasts never land in the
        // list.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("ACTION_ON_SIGN_IN_SUCCESS"));
    }

    @After
    public void tearDown() {
        // The property is cleared so that a later test in the same JVM does not send requests to a
        // server that has stopped.
        System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        server.stop();
    }

    /**
     * The client launches the activity as a host would. The intent Robolectric captured on the
     * application then builds the activity, and setup() runs it through create, start and resume
     * so its views exist before the test looks them up.
     */
    private AuthorizationClientActivity start(SignInConfiguration configuration) {
        app.client.startAuthorizationClientActivity(app, configuration);
        return Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private AuthorizationClientActivity startIdentifierFirst() {
        SignInConfiguration configuration = new SignInConfiguration();
        configuration.setIdentifierFirst(true);
        return start(configuration);
    }

    /**
     * Sets the field's text and clicks the button, then drains the main looper so that any work
     * the click posted, such as a page change or error text, has run before the caller asserts.
     */
    private static void enter(AuthorizationClientActivity activity, int field, String text, int button) {
        ((TextView) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the error text only while the error view is VISIBLE, and null otherwise, so text
     * left in a hidden view does not count as a shown error.
     */
    private static String errorShown(AuthorizationClientActivity activity) {
        TextView error = activity.findViewById(R.id.errorTextView);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void identifierFirstAsksTheIdentifierThenThePasswordAndSignsIn() throws Exception {
        AuthorizationClientActivity activity = startIdentifierFirst();
        // At start only the identifier page is showing.
        assertTrue(activity.findViewById(R.id.identifierPage).isShown());
        assertFalse(activity.findViewById(R.id.passwordPage).isShown());

        // After Continue the identifier page hides, and the account label on the password page
        // echoes the identifier that was entered.
        enter(activity, R.id.identifierEditText, USERNAME, R.id.continueButton);
        assertFalse(activity.findViewById(R.id.identifierPage).isShown());
        assertEquals(USERNAME, ((TextView) activity.findViewById(R.id.accountTextView)).getText().toString());

        enter(activity, R.id.passwordEditText, PASSWORD, R.id.signInButton);
        // Sign-in completes asynchronously, so the test polls until the receiver has recorded the
        // broadcast before reading it.
        AuthorizationClientTest.await(() -> !broadcasts.isEmpty());

        assertEquals(USERNAME, broadcasts.get(0).getStringExtra("KEY_USERNAME"));
        assertEquals(AuthorizationState.SIGNED_IN, app.client.getAuthorizationState());
        // A completed sign-in also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void identifierFirstRefusesEmptyIdentifierAndInvalidPhoneNumberAndGoesBackFromThePassword() {
        AuthorizationClientActivity activity = startIdentifierFirst();

        // A single space is expected to count as no identifier at all, so the enter-identifier
        // message shows.
        enter(activity, R.id.identifierEditText, " ", R.id.continueButton);
        assertEquals(activity.getString(R.string.identifier_first_enter_identifier), errorShown(activity));
        // "555" is all digits, so it is judged as a phone number and rejected as invalid; after
        // either error the password page stays hidden.
        enter(activity, R.id.identifierEditText, "555", R.id.continueButton);
        assertEquals(activity.getString(R.string.identifier_first_invalid_phone), errorShown(activity));
        assertFalse(activity.findViewById(R.id.passwordPage).isShown());

        // A full international number written with spaces passes the check and moves on to the
        // password page.
        enter(activity, R.id.identifierEditText, "+1 650 253 0000", R.id.continueButton);
        assertTrue(activity.findViewById(R.id.passwordPage).isShown());
        // Back on the password page returns to the identifier page instead of closing the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.findViewById(R.id.identifierPage).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void workforceFlowOpensThePartnerSignInPageUnderTheWorkforceNamespace() throws Exception {
        SignInConfiguration configuration = new SignInConfiguration();
        configuration.setSignInFlowType(SignInConfiguration.SignInFlowType.INTUIT_WORKFORCE);
        AuthorizationClientActivity activity = start(configuration);
        WebView webView = activity.findViewById(R.id.intuitWorkforceWebView);

        // The web view's URL is loaded asynchronously, so the test polls until Robolectric's
        // shadow records a loaded URL.
        AuthorizationClientTest.await(() -> shadowOf(webView).getLastLoadedUrl() != null);

        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("eiam_hire", page.getQueryParameter("partner_uid"));
        // The page's state parameter must equal the client's last sign-in state token, and the
        // client's namespace is expected to switch to the workforce namespace.
        assertEquals(app.client.getLastSignInStateToken(), page.getQueryParameter("state"));
        assertEquals(IdentityNamespace.INTUIT_WORKFORCE.getNamespaceId(), app.client.getNamespaceId());
        // While the page loads directly, the workforce sign-in button stays hidden.
        assertFalse(activity.findViewById(R.id.intuitWorkforceSignInButton).isShown());
    }
}
