package com.intuit.qbes.mobilescanner.snapnstore.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.AuthorizationState;
import com.intuit.spc.authorization.handshake.SignInViaAccessCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.ui.signin.model.SignInResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.AccountsServer;
import standin.LocalHosts;
import standin.signin.SignInStandInServer;

/**
 * Test helper: the sign-in and accounts stand-ins, started once for the test run
 * (RealmListServiceClient keeps the base URL it first reads), and a headless sign-in through the
 * app's AuthManager client.
 */
public final class SignedInUser {
    public static final String PASSWORD = "Correct-Horse-1";
    private static SignInStandInServer signIn;
    private static AccountsServer accounts;

    private SignedInUser() {
    }

    public static synchronized AccountsServer accounts() throws IOException {
        if (accounts == null) {
            signIn = SignInStandInServer.start();
            accounts = AccountsServer.start(signIn.baseUrl());
        }
        return accounts;
    }

    /** The sign-in stand-in the accounts stand-in asks. */
    public static SignInStandInServer signInServer() throws IOException {
        accounts();
        return signIn;
    }

    /**
     * Signs username in through AuthManager's client, as the sign-in screen would. The client is
     * built anew: AuthManager keeps it, bound to the server it first used, for the process.
     */
    public static void signIn(String username) throws Exception {
        account(username);
        AuthorizationClient client = AuthManager.getInstance().getAuthorizationClient();
        boolean[] done = new boolean[1];
        client.signInAsync(username, PASSWORD, null, new SignInViaAccessCompletionHandler() {
            @Override
            public void signInStarted() {
            }

            @Override
            public void signInCompleted(SignInResult.Completed result) {
                done[0] = true;
            }

            @Override
            public void signInChallengeRequired(SignInResult.ChallengeRequired result) {
                done[0] = true;
            }

            @Override
            public void signInFailed(Exception e) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        assertEquals(AuthorizationState.SIGNED_IN, client.getAuthorizationState());
    }

    /**
     * Lets username sign in with PASSWORD at the sign-in stand-in, with AuthManager's client built
     * anew against it and AuthUserService's host pointed at it.
     */
    public static void account(String username) throws Exception {
        accounts();
        signIn.addAccount(username, PASSWORD, username);
        forget();
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, signIn.baseUrl());
        LocalHosts.point("accounts.platform.intuit.com", signIn.baseUrl().replaceAll("/$", ""));
    }

    /** Drops AuthManager's client and the sign-in setting, so later tests build their own. */
    public static void forget() throws Exception {
        System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        Field kept = AuthManager.class.getDeclaredField("mAuthClient");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
