/*
 * Exercises the authorization client end to end against a local sign-in server that setUp starts
 * before each test and tearDown stops after it. The server's base URL reaches the client through a
 * system property, which must be set before any client is built. Each test builds a client with
 * newClient, starts one of the client's asynchronous calls with a handler that records its result,
 * and blocks in await until that handler has run. Outcomes are checked two ways: through the
 * client's own state, and by calling the server directly, for example replaying the bearer header
 * against users/me.
 */
package com.intuit.spc.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.intuit.iip.common.ProblemReportExtensionsKt;
import com.intuit.iip.partnerauth.RetrievePartnerSignInUrlCompletionHandler;
import com.intuit.iip.partnerauth.SignInWithPartnerSignInResponseUrlCompletionHandler;
import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.CheckUsernameAvailabilityCompletionHandler;
import com.intuit.spc.authorization.handshake.SignInViaAccessCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil;
import com.intuit.spc.authorization.handshake.internal.exception.IntuitAuthorizationException;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerError;
import com.intuit.spc.authorization.handshake.internal.exception.AuthorizationServerException;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.handshake.internal.http.exceptions.IUSServiceException;
import com.intuit.spc.authorization.ui.captcha.CaptchaActivity;
import com.intuit.spc.authorization.ui.signin.model.SignInResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.QuickBaseServer;
import standin.signin.SignInStandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationClientTest {
    /**
     * The account that setUp registers on the server and that most tests sign in with.
     */
    private static final String USERNAME = "alice@example.com";
    private static final String PASSWORD = "Correct-Horse-1";

    private SignInStandInServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = SignInStandInServer.start();
        server.addAccount(USERNAME, PASSWORD, USERNAME);
        // Set before any client exists, so the client sends its HTTP calls to this server rather
        // than to the configured environment.
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so nothing later in the run reads a URL for a server
        // that is gone.
        System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        server.stop();
    }

    /** The client as the app's AuthManager builds it. */
    private AuthorizationClient newClient() throws IntuitAuthorizationException {
        // Every call passes the same arguments, so a second client reads the tokens the first one
        // stored; the good-password test relies on this.
        AuthorizationClient client = new AuthorizationClient(context, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        // This delegate always answers false, so no biometric suggestion is offered during these
        // headless sign-ins.
        client.setBiometricAuthSuggestionDelegate(suggestionContext -> false);
        client.setDisplayBackIcon(true);
        return client;
    }

    /**
     * Polls the condition and runs pending main-looper tasks between checks, so handlers the
     * client posts to the main thread get to run under Robolectric. The test fails once 10_000 ms
     * have passed without the condition holding.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the client's background threads time to make their HTTP calls
            // between looper drains.
            Thread.sleep(10);
        }
    }

    /**
     * Records each callback by name in arrival order, so a test can assert the exact sequence, and
     * keeps the failure for inspection.
     */
    public static class SignInOutcome implements SignInViaAccessCompletionHandler {
        public final List<String> calls = new ArrayList<>();
        Exception error;

        @Override
        public void signInStarted() {
            calls.add("started");
        }

        @Override
        public void signInCompleted(SignInResult.Completed result) {
            calls.add("completed");
        }

        @Override
        public void signInChallengeRequired(SignInResult.ChallengeRequired result) {
            calls.add("challenge");
        }

        @Override
        public void signInFailed(Exception e) {
            error = e;
            calls.add("failed");
        }

        /**
         * Every sequence the tests assert starts with started, so the second entry is the outcome.
         * For example, [started, failed] has size 2 and ends the wait.
         */
        boolean isDone() {
            return calls.size() > 1;
        }
    }

    private SignInOutcome signIn(AuthorizationClient client, String password) throws InterruptedException {
        return signIn(client, USERNAME, password);
    }

    /** Signs [username] in headless, as the SDK's signInAsync does, and waits for its outcome. */
    public static SignInOutcome signIn(AuthorizationClient client, String username, String password) throws InterruptedException {
        SignInOutcome outcome = new SignInOutcome();
        client.signInAsync(username, password, null, outcome);
        await(outcome::isDone);
        return outcome;
    }

    /**
     * Asks the server directly whether an Authorization header is accepted. The tests expect 200
     * for a live token and 401 once its session is revoked.
     */
    private int usersMeStatus(String authorizationHeader) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "v1/users/me").openConnection();
        connection.setRequestProperty("Authorization", authorizationHeader);
        return connection.getResponseCode();
    }

    @Test
    public void signInWithGoodPasswordSignsInAndGivesBearerHeaders() throws Exception {
        AuthorizationClient client = newClient();
        assertEquals(AuthorizationState.SIGNED_OUT, client.getAuthorizationState());

        SignInOutcome outcome = signIn(client, PASSWORD);

        assertEquals(List.of("started", "completed"), outcome.calls);
        assertEquals(AuthorizationState.SIGNED_IN, client.getAuthorizationState());
        assertEquals(USERNAME, client.getUsername());
        // The header comes from the client's current authorization and is then replayed against
        // the server, which shows the token works and is not just well formed.
        String authorization = client.checkAuthorization().getWebRequestAuthorizationHeaders().get("Authorization");
        assertTrue(authorization, authorization.startsWith("Bearer "));
        assertEquals(200, usersMeStatus(authorization));
        // The tokens are kept in secure data: a client built again later is still signed in.
        assertEquals(AuthorizationState.SIGNED_IN, newClient().getAuthorizationState());
    }

    @Test
    public void signInWithWrongPasswordFailsAndStaysSignedOut() throws Exception {
        AuthorizationClient client = newClient();

        SignInOutcome outcome = signIn(client, "wrong-password");

        assertEquals(List.of("started", "failed"), outcome.calls);
        // The cast also checks the failure type: any other exception class fails the test with a
        // ClassCastException.
        IUSServiceException error = (IUSServiceException) outcome.error;
        assertEquals(IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS, error.getErrorCode());
        assertEquals(401, error.getHttpStatusCode());
        assertEquals(AuthorizationState.SIGNED_OUT, client.getAuthorizationState());
        // With no tokens stored, checkAuthorization has to throw rather than hand back headers.
        try {
            client.checkAuthorization();
            fail("no authorization without sign-in");
        } catch (IntuitAuthorizationException expected) {
        }
    }

    @Test
    public void signOutAsyncSignsOutAndCallsHandlerOnce() throws Exception {
        AuthorizationClient client = newClient();
        signIn(client, PASSWORD);
        // Captured before signing out, so the same header can be replayed afterwards to show the
        // server revoked it.
        String authorization = client.checkAuthorization().getWebRequestAuthorizationHeaders().get("Authorization");
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<Throwable> error = new AtomicReference<>();

        client.signOutAsync(errorOrNull -> {
            calls.incrementAndGet();
            error.set(errorOrNull);
        });
        await(() -> calls.get() > 0);
        // One more drain after the first callback lets any second callback that is already queued
        // run, so the count of 1 actually rules out duplicates.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls.get());
        assertNull(error.get());
        assertEquals(AuthorizationState.SIGNED_OUT, client.getAuthorizationState());
        // The server revoked the session's tokens.
        assertEquals(401, usersMeStatus(authorization));
    }

    @Test
    public void refreshGivesNewWorkingToken() throws Exception {
        AuthorizationClient client = newClient();
        signIn(client, PASSWORD);
        // Kept for comparison after the refresh; an unchanged header would mean the access token
        // was not replaced.
        String before = client.checkAuthorization().getWebRequestAuthorizationHeaders().get("Authorization");
        AtomicReference<Collection<String>> scopes = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();

        client.refreshAccessTokenAsync((newScopes, errorOrNull) -> {
            scopes.set(newScopes);
            error.set(errorOrNull);
            calls.incrementAndGet();
        });
        await(() -> calls.get() > 0);

        assertNull(error.get());
        String after = client.checkAuthorization().getWebRequestAuthorizationHeaders().get("Authorization");
        assertNotEquals(before, after);
        assertEquals(200, usersMeStatus(after));
        assertEquals(AuthorizationState.SIGNED_IN, client.getAuthorizationState());
    }

    @Test
    public void refreshWithRevokedTokenSignsOut() throws Exception {
        AuthorizationClient client = newClient();
        signIn(client, PASSWORD);
        // The session is revoked at the server behind the app's back.
        HttpURLConnection revoke = (HttpURLConnection) new URL(server.baseUrl() + "oauth2/v1/tokens/revoke").openConnection();
        revoke.setRequestMethod("POST");
        revoke.setDoOutput(true);
        String credentials = client.getSecureData().getClientId() + ":" + client.getSecureData().getClientSecret();
        revoke.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes()));
        revoke.getOutputStream().write(("token=" + client.getSecureData().getRefreshToken()).getBytes());
        assertEquals(200, revoke.getResponseCode());
        AtomicReference<Exception> error = new AtomicReference<>();

        client.refreshAccessTokenAsync((newScopes, errorOrNull) -> error.set(errorOrNull));
        // Waits for a non-null error: a successful refresh sets null, which does not end the wait,
        // so the timeout fails the test instead.
        await(() -> error.get() != null);

        // invalid_grant is the OAuth error for a refresh token the server no longer accepts, and
        // the client reacts to it by dropping to signed out.
        assertEquals(AuthorizationServerError.INVALID_GRANT, ((AuthorizationServerException) error.get()).getAuthorizationServerError());
        assertEquals(AuthorizationState.SIGNED_OUT, client.getAuthorizationState());
    }

    /**
     * Returns the server's answer for a username. Only the success callback is overridden, so a
     * failed check leaves the reference null and the wait times out.
     */
    private Boolean usernameAvailable(AuthorizationClient client, String username) throws InterruptedException {
        AtomicReference<Boolean> available = new AtomicReference<>();
        client.checkUsernameAvailabilityAsync(username, new CheckUsernameAvailabilityCompletionHandler() {
            @Override
            public void onCheckUsernameAvailableSuccess(boolean usernameAvailable) {
                available.set(usernameAvailable);
            }
        });
        await(() -> available.get() != null);
        return available.get();
    }

    @Test
    public void signUpAsyncCreatesAnAccountThatSignsIn() throws Exception {
        AuthorizationClient client = newClient();
        String newUser = "carol@example.com";
        assertTrue(usernameAvailable(client, newUser));
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<Exception> error = new AtomicReference<>();

        // The two nulls after the password are the security question and answer, as the log test
        // shows; the account must be created without them.
        client.signUpAsync(newUser, newUser, "Sign-Up-Test-5", null, null, "Carol", null, null, errorOrNull -> {
            error.set(errorOrNull);
            calls.incrementAndGet();
        });
        await(() -> calls.get() > 0);

        assertNull(error.get());
        // Availability turning to false shows the account exists on the server before the test
        // signs in with it.
        assertEquals(false, usernameAvailable(client, newUser));
        SignInOutcome outcome = new SignInOutcome();
        client.signInAsync(newUser, "Sign-Up-Test-5", null, outcome);
        await(outcome::isDone);
        assertEquals(List.of("started", "completed"), outcome.calls);
    }

    @Test
    public void signInSendsTheDeviceRiskProfile() throws Exception {
        signIn(newClient(), PASSWORD);

        // The stand-in profiler cannot profile this device: the session goes with the error marker.
        String riskData = server.lastRiskProfilingData();
        // The expected value joins, with '&', the adapter ID, a 36-character hex-and-dash session
        // ID, and the unavailable marker.
        assertTrue(riskData, riskData.matches("YOUR_RISK_PROFILING_ADAPTER_ID&[-0-9a-f]{36}&SERVICE_UNAVAILABLE"));
    }

    @Test
    public void intuUriCallbackHydratesTheAccountManagerWebSession() throws Exception {
        AuthorizationClient client = newClient();
        signIn(client, PASSWORD);
        String accountManager = client.getConfigurationUtil().getAccountInfoUrl();
        // Cookies are cleared first, so any session cookie found later can only come from handling
        // the callback.
        CookieManager.getInstance().removeAllCookies(null);
        ActivityController<FragmentActivity> activity =
                Robolectric.buildActivity(FragmentActivity.class).setup();

        // The sessionId in the callback URI is the browser's risk session; the final assertion
        // checks that the client forwards it.
        client.handleCallbackFromUriScheme(Uri.parse("intu://oauth2.authvendor.example/nativeredirect/v1?sessionId=browser-session-1"), activity.get());
        await(() -> CookieManager.getInstance().getCookie(accountManager) != null);

        String cookie = CookieManager.getInstance().getCookie(accountManager);
        // Pulls the web_session value out of the cookie string and asks the server which user owns
        // it; for example, "a=1; web_session=xyz; b=2" gives xyz.
        assertEquals(USERNAME, server.webSessionUser(cookie.replaceAll(".*web_session=([^;]*).*", "$1")));
        // The hydration call carried the risk session the browser handed back.
        assertEquals("YOUR_RISK_PROFILING_ADAPTER_ID&browser-session-1", server.lastRiskProfilingData());
    }

    @Test
    public void partnerSignInPageGivesACodeThatSignsIn() throws Exception {
        AuthorizationClient client = newClient();
        AtomicReference<String> signInUrl = new AtomicReference<>();
        client.retrievePartnerSignInUrlAsync("google", new RetrievePartnerSignInUrlCompletionHandler() {
            @Override
            public void retrievePartnerSignInUrlCompleted(String url, String redirectUrlScheme) {
                signInUrl.set(url);
            }

            @Override
            public void retrievePartnerSignInUrlFailed(Exception exception) {
                signInUrl.set(exception.toString());
            }
        });
        await(() -> signInUrl.get() != null);
        // The URL has to lead to the server's plain sign-in page; on failure the handler stores
        // the exception text, which makes this assertion fail with a readable message.
        assertTrue(signInUrl.get(), signInUrl.get().startsWith(server.baseUrl() + "plain-oauth-signin.html?"));

        // The user signs in on the partner's page, which sends the browser back with a code.
        HttpURLConnection page = (HttpURLConnection) new URL(signInUrl.get()).openConnection();
        // A GET first confirms that the page renders a form before the test posts to it.
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("<form"));
        HttpURLConnection submit = (HttpURLConnection) new URL(signInUrl.get()).openConnection();
        // Redirects are not followed, so the 302's Location, which carries the code, can be handed
        // to the client just as a browser would hand it back.
        submit.setInstanceFollowRedirects(false);
        submit.setRequestMethod("POST");
        submit.setDoOutput(true);
        submit.getOutputStream().write(("username=" + USERNAME + "&password=" + PASSWORD).getBytes());
        assertEquals(302, submit.getResponseCode());
        AtomicReference<Exception> error = new AtomicReference<>();
        AtomicInteger calls = new AtomicInteger();
        client.signInWithPartnerSignInResponseUrlAsync(submit.getHeaderField("Location"), new SignInWithPartnerSignInResponseUrlCompletionHandler() {
            @Override
            public void signInWithPartnerSignInResponseUrlCompleted() {
                calls.incrementAndGet();
            }

            @Override
            public void signInWithPartnerSignInResponseUrlFailed(Exception exception) {
                error.set(exception);
                calls.incrementAndGet();
            }
        });
        await(() -> calls.get() > 0);

        assertNull(error.get());
        assertEquals(AuthorizationState.SIGNED_IN, client.getAuthorizationState());
    }

    @Test
    public void headlessAccountCallsAnswerFromTheServersAccounts() throws Exception {
        AuthorizationClient client = newClient();
        // An extra account registered with USERNAME as its third argument; it is the one
        // identifier the merge-candidate call is expected to return.
        server.addAccount("alice-books", "Other-Pass-2", USERNAME);
        server.migrateAccount(USERNAME, "acq-1", "books");
        signIn(client, PASSWORD);
        AtomicReference<Object[]> migrated = new AtomicReference<>();
        AtomicReference<Object[]> candidates = new AtomicReference<>();
        AtomicReference<Exception> updateError = new AtomicReference<>();

        client.checkAccountMigratedAsync(USERNAME, (isMigrated, errorOrNull) -> migrated.set(new Object[]{isMigrated, errorOrNull}));
        client.retrieveMergeCandidatesAsync((identifiers, errorOrNull) -> candidates.set(new Object[]{identifiers, errorOrNull}));
        // All three calls start together and are awaited together; the update gets a wrong current
        // password, so its handler always receives an error.
        client.updateUserAsync("wrong-password", "New-Pass-3", updateError::set);
        // The wait needs all three results, so a call whose handler never runs makes the whole
        // test time out.
        await(() -> migrated.get() != null && candidates.get() != null && updateError.get() != null);

        assertEquals(true, migrated.get()[0]);
        assertNull(migrated.get()[1]);
        assertEquals(List.of("alice-books"), candidates.get()[0]);
        // A wrong current password is the server's error, mapped like the other calls'.
        assertEquals(IdentityServerException.IdentityServerErrorType.INVALID_CREDENTIALS, ((IUSServiceException) updateError.get()).getErrorCode());
    }

    /** The user ticks the captcha page's check; answers where the page sends the web view on, with its token. */
    static String solveCaptcha(String pageUrl) throws Exception {
        HttpURLConnection solve = (HttpURLConnection) new URL(pageUrl).openConnection();
        solve.setInstanceFollowRedirects(false);
        solve.setRequestMethod("POST");
        solve.setDoOutput(true);
        solve.getOutputStream().write("human=yes".getBytes());
        // The server answers a solved captcha with a redirect whose Location carries the token the
        // web view would load next.
        assertEquals(302, solve.getResponseCode());
        return solve.getHeaderField("Location");
    }

    @Test
    public void signUpThatTheServerHoldsForACaptchaGoesOnOnceItIsSolved() throws Exception {
        // With a captcha required, sign-up does not finish on its own and instead starts the
        // captcha activity.
        server.requireCaptcha(true);
        AuthorizationClient client = newClient();
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<Exception> error = new AtomicReference<>();

        client.signUpAsync("dana@example.com", "dana@example.com", "Sign-Up-Test-6", null, null, "Dana", null, null, errorOrNull -> {
            error.set(errorOrNull);
            calls.incrementAndGet();
        });
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Robolectric only records the started intent, so the test waits for it and then builds
        // the activity from it by hand.
        await(() -> application.peekNextStartedActivity() != null);
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, application.getNextStartedActivity()).setup().get();
        // The web view is taken as the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        String pageUrl = shadowOf(page).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith(server.baseUrl() + "recaptcha-native.html?"));

        // The redirect is fed to the web view client as the web view would feed it; true means the
        // client took the token URL rather than loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, solveCaptcha(pageUrl)));
        await(() -> calls.get() > 0);

        assertNull(error.get());
        // The captcha screen finishes itself once the token is handed back.
        assertTrue(captcha.isFinishing());
        assertEquals(false, usernameAvailable(client, "dana@example.com"));
    }

    @Test
    public void signUpCaptchaStillGoesOnAfterTheScreenIsRotated() throws Exception {
        server.requireCaptcha(true);
        AuthorizationClient client = newClient();
        AtomicInteger calls = new AtomicInteger();
        AtomicReference<Exception> error = new AtomicReference<>();

        client.signUpAsync("gina@example.com", "gina@example.com", "Sign-Up-Test-8", null, null, "Gina", null, null, errorOrNull -> {
            error.set(errorOrNull);
            calls.incrementAndGet();
        });
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> application.peekNextStartedActivity() != null);
        // recreate destroys and rebuilds the activity as a rotation would, so the token must still
        // reach the pending sign-up afterwards.
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, application.getNextStartedActivity()).setup().recreate().get();
        WebView page = (WebView) ((ViewGroup) captcha.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, solveCaptcha(shadowOf(page).getLastLoadedUrl())));
        await(() -> calls.get() > 0);

        assertNull(error.get());
        assertEquals(false, usernameAvailable(client, "gina@example.com"));
    }

    @Test
    public void signUpKeepsTheSecurityAnswerOutOfTheLog() throws Exception {
        AuthorizationClient client = newClient();
        AtomicInteger calls = new AtomicInteger();

        // Here the fourth and fifth arguments carry a security question and its answer.
        client.signUpAsync("fred@example.com", "fred@example.com", "Sign-Up-Test-7", "First pet?", "Rex the dog", "Fred", null, null, errorOrNull -> calls.incrementAndGet());
        await(() -> calls.get() > 0);

        StringWriter log = new StringWriter();
        // Dumps the recorder's whole history: the question may appear, but the answer must not.
        FlightRecorder.INSTANCE.writeLogHistoryWith(new PrintWriter(log));
        assertTrue(log.toString().contains("First pet?"));
        assertFalse(log.toString(), log.toString().contains("Rex the dog"));
    }

    @Test
    public void problemReportIsAddedToTheReportsTableWithTheLog() throws Exception {
        QuickBaseServer quickBase = QuickBaseServer.start();
        // This property sends the client's report upload to the local records server.
        System.setProperty("standin.records.example", quickBase.baseUrl());
        try {
            AuthorizationClient client = newClient();
            signIn(client, PASSWORD);
            // A FIDO-topic log line recorded before sending, which the report is expected to
            // carry.
            FlightRecorder.INSTANCE.recordLogMessage("INFO", "Registration cancelled", FlightRecorder.Topic.FIDO);

            ProblemReportExtensionsKt.sendProblemReportAsync(client, "Fingerprint did not register", FlightRecorder.Topic.FIDO);
            await(() -> !quickBase.records(ConfigurationUtil.QUICK_BASE_REPORTS_TABLE_ID).isEmpty());

            Map<Integer, String> report = quickBase.records(ConfigurationUtil.QUICK_BASE_REPORTS_TABLE_ID).get(0);
            // Fields are read by numeric ID, and the assertions fix their meaning: 6 holds the
            // summary, 7 the user, 25 the environment, and both 17 and 21 carry the log.
            assertEquals("Fingerprint did not register", report.get(6));
            assertEquals(USERNAME, report.get(7));
            assertEquals("PROD", report.get(25));
            assertTrue(report.get(17), report.get(17).endsWith("INFO Registration cancelled"));
            assertTrue(report.get(21).contains("INFO Registration cancelled"));
        } finally {
            System.clearProperty("standin.records.example");
            quickBase.stop();
        }
    }
}
