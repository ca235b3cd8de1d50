package com.intuit.spc.authorization.handshake.internal.transactions.checkusernameavailability;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientActivity;
import com.intuit.spc.authorization.CheckUsernameAvailabilityCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.captcha.CaptchaCompletionHandler;
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration;
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment;
import com.intuit.spc.authorization.util.SignUpSignInInputServices;

/**
 * An internal completion handler that wraps the external
 * {@link CheckUsernameAvailabilityCompletionHandler} that was passed in by the client and delegates
 * results to it. This allows us to handle captcha configuration and capture tokens from the captcha
 * fragment and then call check username availability again with that token, if it is required.
 */
public class CheckUsernameAvailabilityCompletionHandlerInternal {

    private CheckUsernameAvailabilityCompletionHandler mExternalCheckUsernameAvailabilityCompletionHandler;
    private CaptchaCompletionHandler mCaptchaCompletionHandler;
    private SignUpSignInInputServices.FlowType mFlowType = SignUpSignInInputServices.FlowType.DEFAULT;

    public CheckUsernameAvailabilityCompletionHandlerInternal(CheckUsernameAvailabilityCompletionHandler externalCheckUsernameAvailabilityCompletionHandler) {
        mExternalCheckUsernameAvailabilityCompletionHandler = externalCheckUsernameAvailabilityCompletionHandler;
    }

    public void setFlowType(SignUpSignInInputServices.FlowType flowType) {
        mFlowType = flowType;
    }

    /**
     * Method to handle re-check of username after getting a captcha token.  This method will
     * only launch the captcha if the flow type is set to API. This method can be
     * overridden by any external integrator that wishes to pass through the parent activity or have
     * different navigation workflow after the captcha is complete / cancelled / back pressed.
     * @param username to check availability
     * @param parentActivity calling activity
     * @param authorizationClient client calling activity
     */
    public void checkUsernameAvailabilityCaptchaRequired(final String username, final Activity parentActivity, final AuthorizationClient authorizationClient) {
        // Only the API flow launches a captcha from here. Any other flow type returns at once, so
        // the external handler gets no callback from this method.
        if (mFlowType != SignUpSignInInputServices.FlowType.API) {
            return;
        }
        // This path is for callers outside the authorization activity. When the parent is that
        // activity, it only logs an error and returns without starting a captcha.
        if (parentActivity instanceof AuthorizationClientActivity) {
            Logger.getInstance().logError("parentActivity should not be AuthorizationClientActivity for the default " +
                "implementation of checkUsernameAvailabilityCaptchaRequired(), as this implementation is meant for " +
                "invocations of external CheckUsernameAvailability API");
            return;
        }
        // A new receiver is made on each call and listens for both the completed and the cancelled
        // action. It unregisters itself on either one, so a receiver handles at most one captcha
        // outcome.
        final InternalCaptchaCompletionBroadcastReceiver captchaCompletionBroadcastReceiver = new InternalCaptchaCompletionBroadcastReceiver();
        // LocalBroadcastManager keeps one instance per application context. The receiver's later
        // unregister through the context given to onReceive reaches this same instance.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(parentActivity.getApplicationContext());
        localBroadcastManager.registerReceiver(captchaCompletionBroadcastReceiver, new IntentFilter("ACTION_RECAPTCHA_COMPLETED"));
        localBroadcastManager.registerReceiver(captchaCompletionBroadcastReceiver, new IntentFilter("ACTION_RECAPTCHA_CANCELLED"));
        // Assign and set completion handler
        mCaptchaCompletionHandler = new CaptchaCompletionHandler() {
            @Override
            public void captchaCompleted(String captchaToken) {
                // Re-runs the check with the token and passes this instance, so the re-check
                // result again reaches checkUsernameAvailabilityCompleted and the external
                // handler.
                authorizationClient.signUpInputValidators(SignUpSignInInputServices.FlowType.API).checkUsernameAvailabilityInternal(username, captchaToken, parentActivity, authorizationClient, CheckUsernameAvailabilityCompletionHandlerInternal.this);
            }

            @Override
            public void captchaCancelled() {

            }
        };
        // start captcha activity, set the captcha flow type to api with username to check availability
        Bundle args = new Bundle();
        // The username goes to the captcha screen with the API captcha flow type, which marks this
        // captcha as started by the external API rather than the sign-in UI.
        args.putString("ARG_USERNAME", username);
        args.putSerializable("captcha_flow_type", CaptchaFragment.CaptchaFlowType.API_CAPTCHA);
        CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration(args);
        authorizationClient.startAuthorizationClientActivity(parentActivity.getApplicationContext(), captchaConfiguration);
    }

    /**
     * Delegates to the external check username availability completion handler that was
     * passed-in by the client.
     * @param result the check username availability result
     */
    public final void checkUsernameAvailabilityCompleted(CheckUsernameAvailabilityAsyncTask.Result result) {
        // Every result, including the re-check after a captcha, reaches the client through here.
        // The method is final, so subclasses that override the captcha step can't change how
        // results are delivered.
        mExternalCheckUsernameAvailabilityCompletionHandler.checkUsernameAvailabilityCompleted(result);
    }

    /**
     * Just a basic BroadcastReceiver to capture the captcha completed/cancelled events so we can
     * complete the check username flow.
     */
    private class InternalCaptchaCompletionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RECAPTCHA_COMPLETED".equals(intent.getAction())) {
                // getStringExtra yields null when the token extra is missing, and that null is
                // passed on as the captcha token.
                mCaptchaCompletionHandler.captchaCompleted(intent.getStringExtra("ARG_CAPTCHA_TOKEN"));
                // Unregistering after the first completion means a repeated broadcast does not
                // start a second re-check.
                unregisterCaptchaCompletionReceiver(context);
            }
            else if ("ACTION_RECAPTCHA_CANCELLED".equals(intent.getAction())) {
                unregisterCaptchaCompletionReceiver(context);
            }
        }

        private void unregisterCaptchaCompletionReceiver(final Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
