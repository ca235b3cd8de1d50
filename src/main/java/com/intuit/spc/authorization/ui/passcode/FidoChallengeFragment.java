package com.intuit.spc.authorization.ui.passcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.flightrecorder.FlightRecorder;
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment;
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration;
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment;
import com.intuit.spc.authorization.ui.common.ProgressDialogFragment;

/**
 * Base fragment for Fido challenge for accessing server / application resources.
 */
public abstract class FidoChallengeFragment extends BaseAuthorizationClientActivityFragment {

    /**
     * Progress dialog tag name.
     */
    private static final String PROGRESS_DIALOG_FRAGMENT_TAG = "FidoChallengeFragmentProgressDialogFragment";
    /**
     * Progress dialog.
     */
    private ProgressDialogFragment mProgressDialog;

    /**
     * The screen's name in log lines and as its dialogs' tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Perform captcha challenge before retrieving Fido challenge.
     *
     * @param authenticatorType FidoAuthenticatorType challenge to perform after captcha
     */
    protected void handleCaptchaRequired(@NonNull final FidoAuthenticatorType authenticatorType) {
        // create listener for onCaptchaCompleted
        createCaptchaBroadcastReceiver(authenticatorType);
        // The captcha screen is started with the current username and the API captcha flow type.
        final Bundle bundleForCaptcha = new Bundle();
        bundleForCaptcha.putString("ARG_USERNAME", getAuthorizationClient().getUsername());
        bundleForCaptcha.putSerializable("captcha_flow_type", CaptchaFragment.CaptchaFlowType.API_CAPTCHA);

        final CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration(bundleForCaptcha);

        // kick off captcha flow
        // this will result in a Broadcast of the type described in createCaptchaBroadcastReceiver
        getAuthorizationClient().startAuthorizationClientActivity(
                getActivity().getApplicationContext(),
                captchaConfiguration);
    }

    /**
     * Create broadcast receiver.
     * This will listen to callbacks from Captcha fragment.
     *
     * @param authenticatorType FidoAuthenticatorType for calling onCaptchaCompleted after captcha is established
     */
    private void createCaptchaBroadcastReceiver(@NonNull final FidoAuthenticatorType authenticatorType) {

        // The same receiver listens for both completed and cancelled. Either broadcast unregisters
        // it, which drops both filters. A cancel only stops listening and never calls
        // onCaptchaCompleted.
        BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if ("ACTION_RECAPTCHA_COMPLETED".equals(intent.getAction())) {
                    final String captchaToken = intent.getStringExtra("ARG_CAPTCHA_TOKEN");
                    Logger.getInstance().logInfo("Captcha Token: " + captchaToken);
                    onCaptchaCompleted(authenticatorType, captchaToken);
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this); // one shot
            }
        };

        // LocalBroadcastManager is one instance per process. So the unregister inside onReceive,
        // which uses the receiver's context, reaches this registration.
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(
                getActivity().getApplicationContext());

        localBroadcast.registerReceiver(localBroadcastReceiver,
                new IntentFilter("ACTION_RECAPTCHA_COMPLETED"));
        localBroadcast.registerReceiver(localBroadcastReceiver,
                new IntentFilter("ACTION_RECAPTCHA_CANCELLED"));
    }

    protected abstract void onCaptchaCompleted(
            @NonNull final FidoAuthenticatorType authenticatorType,
            @NonNull final String captchaToken);

    /**
     * Send a FIDO problem report through FlightRecorder.
     *
     * @param message problem description
     */
    protected void sendProblemReport(final String message) {
        // Skipped when detached, because the report needs an activity.
        if (getActivity() != null) {
            FlightRecorder.INSTANCE.sendProblemReportAsync(
                    getActivity(),
                    message,
                    getAuthorizationClient().getUsername(),
                    getAuthorizationClient().getSecureData().getUserIdPseudonym(),
                    getAuthorizationClient().getConfigurationUtil().getIdentityEnvironment(),
                    FlightRecorder.Topic.FIDO);
        }
    }

    /**
     * Show progress dialog for sign in process.
     *
     * @param titleResourceId Title resource id.
     */
    protected void showProgressDialogWithTitle(@StringRes int titleResourceId) {
        // Showing can throw, for example after the state is saved. The error is only logged and
        // the flow goes on without a dialog.
        try {
            final FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null && getActivity() != null) {
                mProgressDialog = ProgressDialogFragment.newInstance(
                        titleResourceId,
                        R.string.it_may_take_a_few_seconds);
                mProgressDialog.show(fragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG);
            }
        } catch (Exception exception) {
            Logger.getInstance().log(exception);
        }
    }

    /**
     * Dismiss progress dialog.
     */
    protected void dismissProgressDialog() {
        // Dismissing allows state loss, so it also works after onSaveInstanceState.
        try {
            final FragmentManager fragmentManager = getFragmentManager();
            if (mProgressDialog != null && fragmentManager != null) {
                mProgressDialog.dismissAllowingStateLoss();
            }
        } catch (Exception exception) {
            Logger.getInstance().log(exception);
        }
    }

    /**
     * Back is ignored while a FIDO challenge is on screen.
     */
    @Override
    public void backButtonClicked(@Nullable ImageButton backButton) {
    }
}
