/*
 * Opens the Google sign-in URL in a Chrome Custom Tab for the default authorization client, first
 * activating that client when it still needs activation. warmUpChromeTab binds to the Chrome
 * custom tabs service, and its connection callback stores the client and creates a session. When
 * the client is already activated, that callback also fetches the sign-in URL and hints it with
 * mayLaunchUrl. signInWithGoogle reuses any cached URL and session, so warming up first only saves
 * work. unbindCustomTabsService clears every field including the host, so no other method should
 * be called on the instance after it.
 */
package com.intuit.spc.authorization.resource;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.fragment.app.FragmentActivity;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.handshake.ActivationCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.transactions.activateclient.ActivateClientAsyncTask;
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction;
import com.intuit.spc.authorization.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleSSOResource {
    private IGoogleSSOClient mGoogleSSOClient;
    /**
     * Filled either by the warm-up callback or by the first sign-in and never cleared afterwards,
     * so later sign-ins reuse the same URL without fetching it again.
     */
    private String mSignInWithGoogleUrl;
    private CustomTabsClient mChromeTabClient;
    // For warming up the Google Chrome Custom Tab.
    private CustomTabsServiceConnection mChromeTabsConnection;
    private CustomTabsSession mCustomTabsSession;

    /**
     * The host supplies the activity used for binding and launching, the interaction that yields
     * the default authorization client, and the callback attached to each new session.
     */
    public interface IGoogleSSOClient {
        FragmentActivity getActivity();

        AuthorizationClientActivityInteraction getAuthorizationClientActivityInteraction();

        CustomTabsCallback getCustomTabsCallback();
    }

    public GoogleSSOResource(IGoogleSSOClient client) {
        mGoogleSSOClient = client;
    }

    /**
     * Binds only to the "com.android.chrome" package and returns early once a client is connected
     * or a binding is already pending.
     * The connection callback fires later, so a sign-in started before then runs without a
     * session.
     */
    public void warmUpChromeTab() {
        if (mChromeTabClient != null || mChromeTabsConnection != null) {
            return;
        }

        mChromeTabsConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mChromeTabClient = client;
                if (mChromeTabClient != null) {
                    boolean warmed = mChromeTabClient.warmup(0);
                    Logger.getInstance().logDebug("warnup is " + (warmed ? "successful" : "unsuccessful"));
                }

                // Going through getCustomTabsSession attaches the host callback to the session; if
                // the connected client is null the session stays null and the URL is not
                // prefetched.
                mCustomTabsSession = getCustomTabsSession();

                AuthorizationClient defaultAuthorizationClient = mGoogleSSOClient.getAuthorizationClientActivityInteraction()
                        .getDefaultAuthorizationClient();

                // If the authorization client is activated and a custom tab session is available, the
                // Google sign in url can be fetched so the custom tab can warm up.
                if (mCustomTabsSession != null && !defaultAuthorizationClient.isActivationRequired()) {
                    //fetch google sign in URL
                    try {
                        mSignInWithGoogleUrl = defaultAuthorizationClient.retrieveGoogleSignInUrl();
                    } catch (UnsupportedEncodingException e) {
                        Logger.getInstance().log(e);
                    }

                    //call mayLaunchUrl with google sign in url
                    if (!TextUtils.isEmpty(mSignInWithGoogleUrl)) {
                        mCustomTabsSession.mayLaunchUrl(Uri.parse(mSignInWithGoogleUrl), null, null);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // A successful bind leaves mChromeTabsConnection set so repeated calls return early; on
        // failure it is reset to null so a later call can try binding again.
        boolean result = CustomTabsClient.bindCustomTabsService(mGoogleSSOClient.getActivity(), "com.android.chrome", mChromeTabsConnection);
        Logger.getInstance().logDebug("bindCustomTabsService is " + (result ? "successful" : "unsuccessful"));
        if (!result) {
            mChromeTabsConnection = null;
        }
    }

    public void unbindCustomTabsService() {
        if (mChromeTabsConnection != null) {
            // Unbinding happens only when a binding was attempted and not reset, so calling this
            // without a prior warm-up just clears the fields.
            mGoogleSSOClient.getActivity().unbindService(mChromeTabsConnection);
        }
        
        mGoogleSSOClient = null;
        mChromeTabClient = null;
        mChromeTabsConnection = null;
        mCustomTabsSession = null;
    }
    
    /**
     * Keeps one session per connected client: with no client it clears and returns null, otherwise
     * it creates the session on the first call and returns that same instance afterwards.
     */
    public CustomTabsSession getCustomTabsSession() {
        if (mChromeTabClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mChromeTabClient.newSession(mGoogleSSOClient.getCustomTabsCallback());
        }
        return mCustomTabsSession;
    }

    public void signInWithGoogle(final boolean isAuthorizationClientActivated) {
        AuthorizationClient authorizationClient = mGoogleSSOClient.getAuthorizationClientActivityInteraction()
                .getDefaultAuthorizationClient();
        CommonUtil.validateAuthorizationClientType(authorizationClient, getClass().getSimpleName());
        boolean isActivationRequired = authorizationClient.isActivationRequired();
        // Sign-in is deferred to the asynchronous activation, which re-enters this method only
        // when the flag is true and activation succeeded; with false the client gets activated but
        // no tab opens.
        if (isActivationRequired) {
            activateClientForSignInWithGoogleAsync(isAuthorizationClientActivated);
            return;
        }

        // Close the keyboard if it's open.
        mGoogleSSOClient.getAuthorizationClientActivityInteraction().dismissKeyboard();

        if (TextUtils.isEmpty(mSignInWithGoogleUrl)) {
            try {
                mSignInWithGoogleUrl = authorizationClient.retrieveGoogleSignInUrl();
            } catch (UnsupportedEncodingException uee) {
                Logger.getInstance().log(uee);
            }
        }

        // If retrieval threw (already logged) or returned an empty string, sign-in stops here
        // without any further signal to the caller.
        if (TextUtils.isEmpty(mSignInWithGoogleUrl)) {
            return;
        }

        // Before the service connects, getCustomTabsSession returns null and the intent is built
        // without a session.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(getCustomTabsSession()).build();
        Intent intent = customTabsIntent.intent;
        // setFlags replaces any flags already on the custom tab intent, leaving only
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabsIntent.launchUrl(mGoogleSSOClient.getActivity(), Uri.parse(mSignInWithGoogleUrl));
    }

    private void activateClientForSignInWithGoogleAsync(final boolean isAuthorizationClientActivated) {
        try {
            ActivateClientAsyncTask activateClientAsyncTask = new ActivateClientAsyncTask(new ActivationCompletionHandler() {
                @Override
                public void activationCompleted(Exception exception) {
                    // The re-entry checks isActivationRequired again, so if the client still
                    // reports needing activation another activation round starts.
                    if (isAuthorizationClientActivated && exception == null) {
                        signInWithGoogle(isAuthorizationClientActivated);
                    }
                }
            });

            ActivateClientAsyncTask.TaskArgs taskArgs = new ActivateClientAsyncTask.TaskArgs();
            taskArgs.authorizationClient = mGoogleSSOClient.getAuthorizationClientActivityInteraction()
                    .getDefaultAuthorizationClient();
            // A malformed base URL throws before the task runs, so the exception is only logged
            // and neither activation nor sign-in takes place.
            taskArgs.authorizationServerBaseUrl = new URL(taskArgs.authorizationClient.getConfigurationUtil()
                    .getAuthorizationServerBaseUrl());

            activateClientAsyncTask.executeTask(taskArgs);
        } catch (MalformedURLException mue) {
            Logger.getInstance().log(mue);
        }
    }
}
