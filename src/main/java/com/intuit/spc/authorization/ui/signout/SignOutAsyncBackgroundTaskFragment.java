/*
 * Runs one sign-out on the application's default AuthorizationClient from a headless fragment and
 * reports the result. onCreate starts the sign-out with the fragment itself as the completion
 * handler. onSignOutCompleted then closes any progress dialog shown by displayProgressDialog,
 * broadcasts a sign_out analytics event carrying the cause passed in the arguments, and sends a
 * local ACTION_SIGN_OUT_COMPLETED intent. The hosting Application must implement
 * AuthorizationClientIntegration, or looking up the client throws.
 */
package com.intuit.spc.authorization.ui.signout;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.intuit.spc.authorization.AuthorizationClient;
import com.intuit.spc.authorization.AuthorizationClientIntegration;
import com.intuit.spc.authorization.analytics.MetricsAttributeName;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.ui.common.ProgressDialogFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Use instances of this class as headless retained fragment {@link Fragment#setRetainInstance} to
 * make a sign-out call on the default {@link AuthorizationClient}.
 */
public class SignOutAsyncBackgroundTaskFragment
        extends Fragment
        implements SignOutCompletionHandler
{
    /**
     * Argument key for a Serializable cause, such as a SignoutCause, whose toString text is
     * recorded as the analytics event cause.
     */
    public static final String ARG_SIGNOUT_CAUSE = "ARG_SIGNOUT_CAUSE";

    /**
     * Shared by displayProgressDialog and dismissProgressDialog so the dialog can be found again
     * in the parent fragment manager.
     */
    private final String PROGRESS_DIALOG_FRAGMENT_TAG = "SignOutAsyncBackgroundTaskProgressDialog";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment, the pending completion handler, when the
        // activity is recreated, so onCreate's sign-out call is not run again by a fresh fragment.
        setRetainInstance(true);

        FragmentActivity parentActivity = getActivity();
        // Without an attached activity there is no Application to get the client from, so no
        // sign-out starts and no completion callback will follow.
        if (parentActivity == null)
        {
            return;
        }

        AuthorizationClient authorizationClient = getDefaultAuthorizationClient(parentActivity);
        // Passing this makes onSignOutCompleted the callback for the result.
        authorizationClient._signOutAsyncInternal(this);
    }

    @Override
    public void onSignOutCompleted(Throwable errorOrNull)
    {
        // A non-null error is not reported as a failure here; sign-out is treated as completed
        //  either way.

        FragmentActivity parentActivity = getActivity();
        // The callback can arrive after the fragment is detached; then nothing is dismissed or
        // broadcast.
        if (parentActivity == null)
            return;

        dismissProgressDialog();

        // Broadcast (to any listeners) an Analytics event.

        Map<MetricsAttributeName, String> analyticsData = new HashMap<>();
        analyticsData.put(MetricsAttributeName.EVENT_CATEGORY, "api");

        // Only network failures carry an HTTP status, so other errors, and success with a null
        // error, add no status code.
        if (errorOrNull instanceof NetworkCommunicationException)
        {
            analyticsData.put(
                    MetricsAttributeName.SERVER_STATUS_CODE,
                    Integer.toString(((NetworkCommunicationException)errorOrNull).getHttpStatusCode()));
        }

        // With no arguments the cause attribute is left out; with arguments but no cause it is
        // stored as null.
        if (getArguments() != null) {
            Serializable cause = getArguments().getSerializable(ARG_SIGNOUT_CAUSE);
            analyticsData.put(
                    MetricsAttributeName.EVENT_CAUSE,
                    cause == null ? null : cause.toString() );
        }

        MetricsEventBroadcaster.broadcastEvent(
                "sign_out",
                analyticsData,
                getDefaultAuthorizationClient(parentActivity).getOfferingId());

        // Broadcast (to any listeners) a local signal that sign-out has been completed.

        // The signal is sent whether or not an error occurred, so listeners must handle both
        //  outcomes.

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_SIGN_OUT_COMPLETED"));
    }

    public void displayProgressDialog( @StringRes int messageStringId )
    {
        ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.Companion.newInstance( -1, messageStringId );

        progressDialogFragment.setTargetFragment(this, 0);

        // Showing through the parent fragment manager under the fixed tag is what lets
        // dismissProgressDialog look the dialog up later.
        progressDialogFragment.show(
                getParentFragmentManager(),
                PROGRESS_DIALOG_FRAGMENT_TAG);
    }

    public void dismissProgressDialog()
    {
        try
        {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getParentFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
            progressDialogFragment.dismiss();
        }
        catch (Exception e)
        {
            Logger.getInstance().logWarn("Exception in SignOutAsyncBackgroundTaskFragment$dismissProgressDialog()" + e.toString());
            // The dialog may already be gone (null from findFragmentByTag) or the fragment state
            // may have changed; the failure is only logged.
        }
    }

    private AuthorizationClient getDefaultAuthorizationClient(FragmentActivity parentActivity)
    {
        Application application = parentActivity.getApplication();
        AuthorizationClient authorizationClient;
        // The ClassCastException is thrown explicitly rather than left to a failing cast, so its
        // message names the application class that lacks the interface.
        if (application instanceof AuthorizationClientIntegration)
        {
            authorizationClient = ((AuthorizationClientIntegration)getActivity().getApplication()).getDefaultAuthorizationClient();
        }
        else
        {
            throw new ClassCastException(getActivity().getApplication().getClass().getName() + " must implement " + AuthorizationClientIntegration.class.getName() + " in order to use this built-in fragment.");
        }
        return authorizationClient;
    }

    /**
     * Causes a caller can put under ARG_SIGNOUT_CAUSE; toString returns the readable text, so
     * APP_PIN_FAILURE is recorded in analytics as "App PIN Unlock Failed".
     */
    public enum SignoutCause {
        API_CALL("App called API"),
        APP_PIN_FAILURE("App PIN Unlock Failed"),
        APP_FINGERPRINT_FAILURE("App Fingerprint Unlock Failed"),
        APP_SCREEN_LOCK_FAILURE("App Screen Unlock Failed");
        private final String text;

        SignoutCause(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return this.text;
        }

    }

}
