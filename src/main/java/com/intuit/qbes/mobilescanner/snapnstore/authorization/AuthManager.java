/*
 * Wraps one shared AuthorizationClient for sign-in, sign-up, sign-out, header lookup and the user
 * name. login and signUp store the caller's listeners, configure the client and start its
 * activity. Results arrive later as local broadcasts, which the two inner receivers registered in
 * the constructor route to the stored listeners by action string. The client is created lazily,
 * kept in a static field and reused.
 */
package com.intuit.qbes.mobilescanner.snapnstore.authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.intuitappshelllib.Logger;
import com.intuit.qbes.mobilescanner.BuildConfig;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.networking.AppController;
import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.BiometricAuthSuggestionContext;
import com.intuit.spc.authorization.BiometricAuthSuggestionDelegate;
import com.intuit.spc.authorization.dto.IdentityEnvironment;
import com.intuit.spc.authorization.ui.signin.SignInConfiguration;
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AuthManager implements BiometricAuthSuggestionDelegate {
    private static final String TAG = "AuthManager";

    /**
     * Created eagerly when the class loads, so the receiver registration in the constructor runs
     * once. It needs the AppController application context to be available at that point.
     */
    private static AuthManager ourInstance = new AuthManager();

    /**
     * Stays null until the first getAuthorizationClient call, and remains null if construction
     * throws.
     */
    private static AuthorizationClient mAuthClient = null;

    /**
     * Replaced on each login or signUp call, so only the latest caller gets broadcast results. The
     * receivers ignore broadcasts while the matching listener is null.
     */
    private LoginListener mLoginListener = null;
    private SignUpListener mSignUpListener = null;

    /**
     * Passed as the error to onLoginFailure and onSignUpFailure for back and cancel. A real
     * sign-in failure passes an Exception instead.
     */
    public static final int BACK_KEY_PRESSED = 1;
    public static final int CANCEL_OPERATION = 2;
    private final SignInBroadcastReceiver signInBroadcastReceiver = new SignInBroadcastReceiver();
    private final SignUpBroadcastReceiver signUpBroadcastReceiver = new SignUpBroadcastReceiver();


    /**
     * The sign-in receiver also takes the request to switch to sign-up, and the sign-up receiver
     * takes the request to switch to sign-in. This lets either screen hand over to the other.
     */
    private AuthManager() {
        Context appContext = AppController.getInstance().getApplicationContext();
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(appContext);
        instance.registerReceiver(signInBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_IN_SUCCESS"));
        instance.registerReceiver(signInBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_IN_FAILURE"));
        instance.registerReceiver(signInBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_IN_BACK_BUTTON"));
        instance.registerReceiver(signInBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_IN_CANCEL"));
        instance.registerReceiver(signInBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_UP_REQUESTED"));
        instance.registerReceiver(signUpBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_UP_SUCCESS"));
        instance.registerReceiver(signUpBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_UP_BACK_BUTTON"));
        instance.registerReceiver(signUpBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_UP_CANCEL"));
        instance.registerReceiver(signUpBroadcastReceiver, new IntentFilter("ACTION_ON_SIGN_IN_REQUESTED"));
    }

    public static AuthManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AuthManager();
        }
        return ourInstance;
    }

    /**
     * Stores the listener, shows the back icon, and builds a sign-in configuration with the
     * license link and the requested sign-up option. It then starts the client activity with the
     * application context. The context argument is only used to read the license string, and the
     * outcome comes back through SignInBroadcastReceiver.
     */
    public synchronized void login(LoginListener loginListener, Context context, Boolean showSignUpOption) {
        mLoginListener = loginListener;

        AuthorizationClient authClient = getAuthorizationClient();
        authClient.setDisplayBackIcon(true);
        SignInConfiguration signInConfiguration = new SignInConfiguration();
        setSignInOIIConfiguration(signInConfiguration,context);
        signInConfiguration.setDisplaySignUpOption(showSignUpOption);
       authClient.startAuthorizationClientActivity(AppController.getInstance().getApplicationContext(), signInConfiguration);
    }

    /**
     * A non-null error from signOutAsync is wrapped in a new Exception for onLogoutFailure.
     * Otherwise success is reported.
     */
    public synchronized void logoutAsync(LogoutListener logoutListener) {
        getAuthorizationClient().signOutAsync(error -> {
            if(error != null) {
                logoutListener.onLogoutFailure(new Exception(error));
            } else {
                logoutListener.onLogoutSuccess();
            }
        });
    }

    /**
     * Both listeners are stored because the sign-up screen can switch to sign-in, which reports
     * back to the login listener.
     */
    public synchronized void signUp(SignUpListener signUpListener, LoginListener loginListener, Context context) {
        mSignUpListener = signUpListener;
        mLoginListener = loginListener;

        AuthorizationClient authClient = getAuthorizationClient();
        authClient.setDisplayBackIcon(true);
        SignUpConfiguration signUpConfiguration = new SignUpConfiguration();
        setSignUpOIIConfiguration(signUpConfiguration,context);
       authClient.startAuthorizationClientActivity(AppController.getInstance().getApplicationContext(), signUpConfiguration);
    }

    public synchronized AuthorizationClient getAuthorizationClient() {
        return getAuthorizationClient(AppController.getInstance().getApplicationContext());
    }

    /**
     * The context only matters on the first successful call; later calls return the cached client
     * whatever context is passed. If construction throws, the error is logged and null is
     * returned, so callers must cope with a null client. Registering this object as the biometric
     * delegate makes shouldSuggestBiometricAuth decide those prompts.
     */
    public synchronized AuthorizationClient getAuthorizationClient(Context context) {
        IdentityEnvironment authEnv = BuildConfig.IDENTITY_ENV;
        try {
            if (mAuthClient == null) {
       mAuthClient = new AuthorizationClient(context, authEnv, "YOUR_APP_SECRET", 0, "YOUR_OFFERING_ID", "YOUR_APP_ID");
       mAuthClient.setBiometricAuthSuggestionDelegate(this);
            }
        } catch (Exception e) {
            Logger.logInfo(TAG, "Unable to get Auth client :" + e.getMessage());
        }
        return mAuthClient;

    }

    /**
     * Returns null when checkAuthorization throws, or when the client is null, because the
     * resulting exception is caught. An empty or null map is logged and then returned as is.
     */
    public synchronized Map<String, String> getAuthorizationHeaders() {
        Map<String, String> headers = null;
        AuthorizationClient authClient = getAuthorizationClient();
        try {
            headers = authClient.checkAuthorization().getWebRequestAuthorizationHeaders();
            // Only the header names are logged; the values carry credentials
            Logger.logInfo(TAG, String.valueOf(headers == null ? null : headers.keySet()));
            if (headers == null || headers.isEmpty())
                Logger.logInfo(TAG, "Auth Headers is null or empty" + headers);

        } catch (Exception e) {
            Logger.logError(TAG, "Error getting Authorization Headers :" + e.getMessage());
            return null;
        }
        return headers;
    }


    private void setSignInOIIConfiguration(SignInConfiguration signInConfiguration,Context context){
        signInConfiguration.enableOneIntuitAccountExperience(true);
        signInConfiguration.setLicenseAgreementUrl(context.getResources().getString(R.string.eulaLink));
    }

    private void setSignUpOIIConfiguration(SignUpConfiguration signUpConfiguration,Context context){

        signUpConfiguration.enableOneIntuitAccountExperience(true);
        signUpConfiguration.setLicenseAgreementUrl(context.getResources().getString(R.string.eulaLink));
    }

    /**
     * Falls back to the user id stored in Prefs when no client could be created.
     */
    public synchronized String getUserName() {
        AuthorizationClient mAuthorizationClient = getAuthorizationClient();
        if(mAuthorizationClient!=null) {
             return mAuthorizationClient.getUsername();
        }
            return Prefs.INSTANCE.getIusUserId();
    }

    /**
     * Always answers false, so biometric sign-in is never suggested.
     */
    @Override
    public boolean shouldSuggestBiometricAuth(@NotNull BiometricAuthSuggestionContext biometricAuthSuggestionContext) {
        return false;
    }

    /**
     * Maps sign-in actions to LoginListener calls. On success it first calls
     * AuthUserService.getUserInfoFromIUSServer and then notifies the listener. Actions not listed
     * fall through without effect.
     */
    public class SignInBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLoginListener == null) return;

            switch (intent.getAction()) {
                case "ACTION_ON_SIGN_IN_SUCCESS":
                    AuthUserService.getUserInfoFromIUSServer();
                    mLoginListener.onLoginSuccess();

                    break;
                case "ACTION_ON_SIGN_IN_FAILURE":
                    // Extract the exception object that holds the cause of the sign in failure
                    Exception exception = (Exception) intent.getSerializableExtra("KEY_EXCEPTION");
                    mLoginListener.onLoginFailure(exception);
                    break;
                case "ACTION_ON_SIGN_IN_BACK_BUTTON":
                    mLoginListener.onLoginFailure(BACK_KEY_PRESSED);
                    break;
                case "ACTION_ON_SIGN_IN_CANCEL":
                    mLoginListener.onLoginFailure(CANCEL_OPERATION);
                    break;
                case "ACTION_ON_SIGN_UP_REQUESTED":
                    mLoginListener.onCreateAccountClick();
                    break;
            }
        }
    }

    /**
     * Maps sign-up actions to SignUpListener calls. A request to switch to sign-in goes to
     * onLoginRequested, which is expected to start login again.
     */
    public class SignUpBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSignUpListener == null) return;

            switch (intent.getAction()) {
                case "ACTION_ON_SIGN_UP_SUCCESS":
                    mSignUpListener.onSignUpSuccess();
                    break;
                case "ACTION_ON_SIGN_UP_BACK_BUTTON":
                    mSignUpListener.onSignUpFailure(BACK_KEY_PRESSED);
                    break;
                case "ACTION_ON_SIGN_UP_CANCEL":
                    mSignUpListener.onSignUpFailure(CANCEL_OPERATION);
                    break;
                case "ACTION_ON_SIGN_IN_REQUESTED":
                    mSignUpListener.onLoginRequested();
                    break;
            }
        }
    }
}
