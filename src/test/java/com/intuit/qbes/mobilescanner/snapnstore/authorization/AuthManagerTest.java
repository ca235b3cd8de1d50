package com.intuit.qbes.mobilescanner.snapnstore.authorization;

import static com.intuit.spc.authorization.AuthorizationClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.intuitappshelllib.AppSandbox;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;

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

/** Sign-in and sign-out as the app runs them: AuthManager, the SDK's screen, AuthUserService, ContextDelegate. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    private static final String USERNAME = "ann@example.com";
    private static final String PASSWORD = "Scanner-Sign-In-7";

    private SignInStandInServer server;
    private String serverUrlBefore;
    private Application app;
    private final List<Object> results = new ArrayList<>();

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

    @Before
    public void setUp() throws Exception {
        server = SignInStandInServer.start();
        server.addAccount(USERNAME, PASSWORD, USERNAME);
        serverUrlBefore = System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        // AuthUserService's host answers from the stand-in's v1/users/me.
        LocalHosts.point("accounts.platform.intuit.com", server.baseUrl().replaceAll("/$", ""));
        app = RuntimeEnvironment.getApplication();
        forgetClient();
    }

    @After
    public void tearDown() throws Exception {
        if (serverUrlBefore == null) {
            System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        } else {
            System.setProperty(HttpClient.SERVER_URL_PROPERTY, serverUrlBefore);
        }
        forgetClient();
        server.stop();
    }

    /** AuthManager keeps its client, bound to the server it first used, for the process. */
    private static void forgetClient() throws Exception {
        Field client = AuthManager.class.getDeclaredField("mAuthClient");
        client.setAccessible(true);
        client.set(null, null);
    }

    private AuthorizationClientActivity startLogin() {
        AuthManager.getInstance().login(loginListener, app, true);
        return Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void enterAndSignIn(AuthorizationClientActivity activity, String password) {
        ((TextView) activity.findViewById(R.id.user_id_edit_text)).setText(USERNAME);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
    }

    private String pseudonym() {
        return app.getSharedPreferences("ReceiptCaptureData", Context.MODE_PRIVATE).getString(app.getString(R.string.pseudonymUserId), "");
    }

    private AuthorizationState state() {
        return AuthManager.getInstance().getAuthorizationClient().getAuthorizationState();
    }

    @Test
    public void loginSignsInAfterWrongPasswordAndStoresUserInfo() throws Exception {
        AuthorizationClientActivity activity = startLogin();
        enterAndSignIn(activity, "not-the-password");
        await(() -> activity.findViewById(R.id.sign_in_error_text_view).getVisibility() == View.VISIBLE);
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        assertTrue(results.isEmpty());

        enterAndSignIn(activity, PASSWORD);
        // The pseudonym is the last of the user info that AuthUserService stores.
        await(() -> !pseudonym().isEmpty());

        assertEquals("signed in", results.get(0));
        assertEquals(AuthorizationState.SIGNED_IN, state());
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
        startLogin().onBackPressed();
        startLogin().findViewById(R.id.create_account_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AuthManager.BACK_KEY_PRESSED, results.get(0));
        assertEquals("create account", results.get(1));
        assertEquals(AuthorizationState.SIGNED_OUT, state());
    }

    @Test
    public void logoutSignsOut() throws Exception {
        enterAndSignIn(startLogin(), PASSWORD);
        await(() -> !results.isEmpty());
        List<String> logout = new ArrayList<>();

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

        assertEquals(List.of("signed out"), logout);
        assertEquals(AuthorizationState.SIGNED_OUT, state());
        assertFalse(new AuthUtil().isOIISignedIn());
    }
}
