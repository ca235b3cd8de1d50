package com.intuit.spc.authorization;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.spc.authorization.AuthorizationClientActivityTest.HostApp;
import com.intuit.spc.authorization.handshake.internal.http.HttpClient;
import com.intuit.spc.authorization.ui.BaseFlowConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.signin.SignInStandInServer;

/**
 * The SDK screens' tests' start: the host app's client on the sign-in stand-in, which holds the user's account,
 * and the SDK's local broadcasts of the given actions as the host receives them.
 */
public class StandInHost {
    public final SignInStandInServer server;
    public final HostApp app;
    public final List<Intent> receivedIntents = new ArrayList<>();
    public final List<String> receivedActions = new ArrayList<>();
    public ActivityController<AuthorizationClientActivity> controller;

    public StandInHost(String username, String password, String... actions) throws Exception {
        server = SignInStandInServer.start();
        server.addAccount(username, password, username);
        System.setProperty(HttpClient.SERVER_URL_PROPERTY, server.baseUrl());
        app = (HostApp) RuntimeEnvironment.getApplication();
        app.client = new AuthorizationClient(app, BuildConfig.IDENTITY_ENV, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receivedIntents.add(intent);
                receivedActions.add(intent.getAction());
            }
        };
        for (String action : actions) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /** Signs the user in headless, as the app-lock tests' user was before the app locked. */
    public StandInHost signedIn(String username, String password) throws Exception {
        assertEquals("completed", AuthorizationClientTest.signIn(app.client, username, password).calls.get(1));
        AuthorizationClientTest.await(() -> app.client.getSecureData().getLastSignInDateTime() != null);
        return this;
    }

    /** Starts [configuration]'s flow as the host does and gives its screen. */
    public AuthorizationClientActivity start(BaseFlowConfiguration configuration) {
        app.client.startAuthorizationClientActivity(app, configuration);
        controller = Robolectric.buildActivity(AuthorizationClientActivity.class, shadowOf(app).getNextStartedActivity());
        return controller.setup().get();
    }

    public void stop() {
        System.clearProperty(HttpClient.SERVER_URL_PROPERTY);
        server.stop();
    }
}
