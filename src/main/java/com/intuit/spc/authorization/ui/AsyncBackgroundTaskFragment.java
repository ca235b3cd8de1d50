package com.intuit.spc.authorization.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.intuit.iip.common.util.FragmentExtensions;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.ui.common.ProgressDialogFragment;

/**
 * Base for fragments that run a service call behind one progress dialog, found by a fixed tag. The
 * instance is retained across rotation.
 */
public abstract class AsyncBackgroundTaskFragment extends BaseAuthorizationClientActivityFragment {

    public static final String ARG_CHALLENGE_TYPE = "ARG_CHALLENGE_TYPE";

    private final String PROGRESS_DIALOG_FRAGMENT_TAG = "AsyncBackgroundTaskFragmentProgressDialog";

    /**
     * <b>Override</b>
     * Disables or enables any buttons or links while the progress dialog is dismissed, meaning the service call has
     * finished executing.
     */
    protected abstract void setButtonsAndLinksEnabled();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); //Do not recreate this fragment upon rotation.
        //Dismiss a leftover progress dialog, unless its arguments mark it as not coming from an Appkill restore.
        try {
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) getParentFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
            if (progressDialogFragment != null) {
                // A dialog with no arguments is left in place. One whose flag is false or absent
                // is dismissed, because getBoolean defaults to false.
                if (progressDialogFragment.getArguments() != null && !progressDialogFragment.getArguments().getBoolean("ARG_NOT_FROM_APPKILL_RESTORE")) {
                    dismissProgressDialog();
                }
            }
        } catch (IllegalStateException ise) { //Thrown when the fragment is not associated with a fragment manager
            Logger.getInstance().log(ise);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        //Drop a target fragment that is no longer attached.
        if(!isTargetFragmentNotNullAndAttached()) {
            // Clears the reference so a detached target is not kept across the state save.
            setTargetFragment(null, -1);
        }
    }

    /**
     * @param msg An ID for a string resource to use for the spinner's message during async service calls.
     */
    protected void displayProgressDialog(@StringRes int msg) {
        try{
            FragmentManager fragmentManager = getParentFragmentManager();
            //Don't allow multiple spinners simultaneously.
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment)fragmentManager.findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
            if(progressDialogFragment != null) { //If a spinner is already presented, dismiss it.
                progressDialogFragment.dismiss();
                // The old dialog is removed before a new one is shown, so the tag matches at most
                // one dialog. Allowing state loss keeps this from throwing after the state is
                // saved.
                fragmentManager.beginTransaction().remove(progressDialogFragment).commitAllowingStateLoss();
            }

            progressDialogFragment = ProgressDialogFragment.Companion.newInstance(-1, msg);
            progressDialogFragment.setTargetFragment(this, 0);
            // The user cannot cancel the spinner, so dismissProgressDialog is the only way it
            // closes.
            progressDialogFragment.setCancelable(false);

            try {
                progressDialogFragment.show(fragmentManager, PROGRESS_DIALOG_FRAGMENT_TAG);
            } catch (IllegalStateException ise) { //We are unable to display because the fragment manager has already saved its state
                //Dismiss internally; the calling Activity will need to handle the fact that no dialog is visible.
                dismissProgressDialog();
                Logger.getInstance().logWarn("Unable to present progress dialog for '" + getString(msg) + "'");
            }
        }catch (IllegalStateException ise) { //Thrown when the fragment is not associated with a fragment manager
            Logger.getInstance().log(ise);
        }
    }

    protected void dismissProgressDialog() {
        try {
            FragmentManager fragmentManager = getParentFragmentManager();
            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);
            if (progressDialogFragment != null) {
                progressDialogFragment.dismissAllowingStateLoss(); //The state may already have been saved when this runs.
            }
            // Buttons and links are re-enabled even when no dialog was found.
            setButtonsAndLinksEnabled();
        } catch (Exception e) {
            Logger.getInstance().log(e);
        }
    }

    protected void performSignInAgain(String reason, boolean kmsi){
        // The parent back stack is popped before the activity is asked to sign in again.
        FragmentExtensions.safePopParentBackStack(this);
        // A null or empty reason is replaced with a default text.
        if(reason == null || reason.isEmpty()) {
            reason = "signInAgain() from AsyncBackgroundTaskFragment";
        }
        ((AuthorizationClientActivityInteraction) getActivity()).signInAgain(reason, kmsi);
    }
}
