/*
 * Drives the welcome-back contact info update. On a fresh creation it shows a progress dialog for
 * the "continue" or "skip" action, then hands the fields and flags of the WelcomeBackDataObject
 * from its arguments to the default authorization client's recordContactInfoStatusAsync, with
 * itself as the status handler. The client answers through recordContactInfoStatusCompleted. On
 * failure that method shows an alert dialog whose buttons come back to onClick. On success it
 * opens an SMS one-time password challenge or goes straight to the post sign in tasks.
 * welcomeBackDataObject is the state these callbacks share.
 */
package com.intuit.spc.authorization.ui.welcomeback;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster;
import com.intuit.spc.authorization.handshake.RecordContactInfoStatusHandler;
import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction;
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment;
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge;
import com.intuit.spc.authorization.ui.challenge.ChallengeResultModel;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.RecordContactInfoDelegate;
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.util.CommonUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Fragment for the async background task that records the contact info update
 * from the welcome back screen and then continues with the post sign in tasks.
 */

public class WelcomeBackAsyncBackgroundTaskFragment extends AsyncBackgroundTaskFragment implements RecordContactInfoStatusHandler, AlertDialogFragment.OnClickListener {

    /**
     * Public argument key under which the caller must put a serialized WelcomeBackDataObject;
     * onCreate casts it without a null check.
     */
    public static final String ARG_WELCOME_BACK_DATA_OBJECT = "ARG_WELCOME_BACK_DATA_OBJECT";
    /**
     * Key written only into the alert dialog's argument bundle, so onClick can tell that the
     * password-required error was shown.
     */
    private static final String ARG_SHOW_PASSWORD_FIELD = "ARG_SHOW_PASSWORD_FIELD";
    /**
     * Set in onCreate and read by the completion and click callbacks.
     */
    WelcomeBackDataObject welcomeBackDataObject;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation, as a restored error dialog's buttons still need it.
        welcomeBackDataObject = (WelcomeBackDataObject) getArguments().getSerializable(ARG_WELCOME_BACK_DATA_OBJECT);
        // The helper removes the flag from the arguments when it returns true, so this arguments
        // bundle triggers the request only once; a restore after an app kill skips both the dialog
        // and the request.
        if (CommonUtil.isNotFromAppKillRestore(getArguments())) {
            // Other action values get no progress dialog, but the request below is still sent.
            if ("continue".equalsIgnoreCase(welcomeBackDataObject.getAction())) {
                displayProgressDialog(R.string.updating_info);
            } else if ("skip".equalsIgnoreCase(welcomeBackDataObject.getAction())) {
                displayProgressDialog(R.string.skipping_update_info);
            }



            // The arguments follow the method's order: the action and six values, then six update
            // flags, then this fragment as the handler that receives
            // recordContactInfoStatusCompleted.
            authorizationClientActivityInteraction.getDefaultAuthorizationClient().recordContactInfoStatusAsync(
                    welcomeBackDataObject.getAction(),
                    welcomeBackDataObject.getEmail(),
                    welcomeBackDataObject.getUsername(),
                    welcomeBackDataObject.getFirstName(),
                    welcomeBackDataObject.getLastName(),
                    welcomeBackDataObject.getPhoneNumber(),
                    welcomeBackDataObject.getPassword(),
                    welcomeBackDataObject.isEmailUpdateRequired(),
                    welcomeBackDataObject.isUsernameUpdateRequired(),
                    welcomeBackDataObject.isFullNameUpdateRequired(),
                    welcomeBackDataObject.isPhoneUpdateRequired(),
                    welcomeBackDataObject.isPhoneVerificationRequired(),
                    welcomeBackDataObject.isPasswordRequired(),
                    this);
        }
    }


    @Override
    protected void setButtonsAndLinksEnabled() {
        // The continue button is re-enabled only when both this fragment and its target are
        // usable; the cast requires the target to be a WelcomeBackFragment.
        if (CommonUtil.isFragmentNotNullAndAttached(this) && isTargetFragmentNotNullAndAttached()) {
            WelcomeBackFragment welcomeBackFragment = (WelcomeBackFragment) getTargetFragment();
            welcomeBackFragment.enableContinueButtonIfNeeded();
        }
    }

    @Override
    public void recordContactInfoStatusCompleted(Exception exception) {
        // The async result can arrive after this fragment is detached; returning early avoids
        // touching dialogs or the activity, and the helper logs the skip.
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }
        dismissProgressDialog();
        if (exception != null) {
            //Error
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put("event.screen_id", "update_user_failure");
            attributes.put("event.properties.error_domain", MetricsEventBroadcaster.getErrorDomain(this.getClass().getPackage()));
            attributes.put("event.event_category", "error");
            MetricsEventBroadcaster.broadcastEvent("update_user_failure", attributes, getOfferingId());

            Bundle args = new Bundle();
            // The dialog depends on the action: "continue" shows only an OK button, while "skip"
            // shows Skip as the negative button and Dismiss as the positive one. Any other action
            // gets only a message.
            if ("continue".equalsIgnoreCase(welcomeBackDataObject.getAction())) {
                args.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.welcome_back_error_title);
                args.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_ok);
                // The flag is set only when a server error's message matches the localized
                // password-required text, ignoring case; with any other error the key is absent,
                // and onClick reads it as false.
                if (exception instanceof IdentityServerException && exception.getLocalizedMessage() != null && exception.getLocalizedMessage().equalsIgnoreCase(getActivity().getApplicationContext().getString(R.string.welcome_back_error_password_required_message))) {
                    args.putBoolean(ARG_SHOW_PASSWORD_FIELD, true);
                }
            } else if ("skip".equalsIgnoreCase(welcomeBackDataObject.getAction())) {
                args.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.welcome_back_generic_error_title);
                args.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.skip);
                args.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_dismiss);
            }
            // A null message falls back to a fixed text, so the dialog always has a message.
            args.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", exception.getLocalizedMessage() == null ? "Unexpected error" : exception.getLocalizedMessage());
            Logger.getInstance().log(exception);
            // The same args bundle is handed back to onClick, which is how the password flag
            // reaches it.
            authorizationClientActivityInteraction.presentAlertDialog(args, this, "UnableToUpdateDialog");
        } else {
            //We updated successfully
            Map<String, String> attributes = new HashMap<>();
            attributes.put("event.screen_id", "update_user_success");
            attributes.put("event.event_category", "api");
            MetricsEventBroadcaster.broadcastEvent("update_user_success", attributes, getOfferingId());
            //If phone verification is needed and not skipped, show the OTP challenge, otherwise continue with post sign in tasks
            if (welcomeBackDataObject.isPhoneVerificationRequired() && !"skip".equalsIgnoreCase(welcomeBackDataObject.getAction())) {
                // The challenge sends an SMS to the formatted national number. Its editor dialog
                // lets the user change the number, saved for this username, and is seeded with the
                // current time in milliseconds. The dismiss label reads "try again later" when
                // verification is forced and "skip" otherwise.
                OneTimePasswordChallengeFragment oneTimePasswordFragment = OneTimePasswordChallengeFragment.Companion.newInstance(
                        new OneTimePasswordChallengeFragment.Config(
                                new ConfirmationSender(welcomeBackDataObject.getFormattedNationalNumber(), BaseMFATransaction.ChallengeType.SMS),
                                new ConfirmationVerifier(),
                                new EditBehaviour.ShowEditorDialog(
                                        new ConfirmationEditorData(welcomeBackDataObject.getFormattedNationalNumber(), welcomeBackDataObject.getDefaultPhoneList(), Calendar.getInstance().getTime().getTime()),
                                        new RecordContactInfoDelegate(welcomeBackDataObject.getUsername())
                                ),
                                welcomeBackDataObject.isPhoneVerificationForced() ? R.string.mfa_try_again_later : R.string.skip
                        )
                );
                authorizationClientActivityInteraction.pushFragmentOntoStack(oneTimePasswordFragment, true , false);
                // The result ViewModel is scoped to the OTP fragment, and its events are observed
                // with this fragment as lifecycle owner, so they are only delivered while this
                // fragment's lifecycle is active.
                ChallengeResultModel challengeResultModel = ViewModelProviders.of(oneTimePasswordFragment).get(ChallengeResultModel.class);
                challengeResultModel.getChallengePassedEvent().observe(this, new Observer<Unit>() {
                    @Override
                    public void onChanged(@Nullable Unit unit) {
                        // A passed challenge finishes the sign in.
                        proceedToPostSignInTasks(welcomeBackDataObject.getUsername(), welcomeBackDataObject.getScopes());
                    }
                });
                // On failure only the OTP screen is popped, which returns the user to the welcome
                // back screen.
                challengeResultModel.getChallengeFailedEvent().observe(this, new Observer<Unit>() {
                    @Override
                    public void onChanged(@Nullable Unit unit) {
                        //Will be on welcome back screen. Remove OTP screen from backstack
                        getFragmentManager().popBackStack();
                    }
                });
                // A request for an additional challenge is handled the same way as a pass; the
                // AdditionalChallenge value is ignored.
                challengeResultModel.getAdditionalChallengeRequiredEvent().observe(this, new Observer<AdditionalChallenge>() {
                    @Override
                    public void onChanged(@Nullable AdditionalChallenge additionalChallenge) {
                        proceedToPostSignInTasks(welcomeBackDataObject.getUsername(), welcomeBackDataObject.getScopes());
                    }
                });
            } else {
                // The same path runs when no verification is needed or the update was skipped.
                proceedToPostSignInTasks(welcomeBackDataObject.getUsername(), welcomeBackDataObject.getScopes());
            }

        }
    }

    @Override
    public void onClick(AlertDialogFragment dialog, Bundle args, int which) {
        // Only the positive and negative buttons act; any other value falls through and does
        // nothing.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // Without the password flag, the positive button just closes the dialog and leaves
                // the user on the welcome back screen.
                if (args.getBoolean(ARG_SHOW_PASSWORD_FIELD)) {
                    // The screen is looked up by its class name as tag; if it is gone, nothing
                    // happens.
                    WelcomeBackFragment welcomeBackFragment = (WelcomeBackFragment) getFragmentManager().findFragmentByTag(WelcomeBackFragment.class.getName());
                    if (welcomeBackFragment != null) {
                        welcomeBackFragment.displayPassword();
                    }
                }
                break;
            case Dialog.BUTTON_NEGATIVE:
                // Only the skip dialog has a negative button, so this gives up the update and
                // finishes the sign in anyway.
                proceedToPostSignInTasks(welcomeBackDataObject.getUsername(), welcomeBackDataObject.getScopes());
                break;
        }
    }


    /**
     * Left empty, so a back button click does nothing here.
     */
    @Override
    public void backButtonClicked(ImageButton backButton) {

    }


}
