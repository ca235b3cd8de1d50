/*
 * Runs a FIDO authentication from a sign-in screen and turns its outcome into the next step.
 * fidoAuthenticationAsync sets the fingerprint dialog's static options and passes this fragment to
 * the authorization client as its completion handler, so the client reports back through
 * authenticationPrompted, authenticationPromptDismissed, authenticationCompleted,
 * authenticationCancelled and authenticationFailed. A failed result whose server reply carries
 * challenge options leads to either a captcha or a challenge-orchestrator screen. A captcha round
 * trip comes back through onCaptchaCompleted and starts authentication again with the token. Other
 * failures are sorted into fallback, cancel or an error dialog, and subclasses decide what each
 * outcome means through the four abstract hooks.
 */
package com.intuit.spc.authorization.ui.passcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.AuthenticationCompletionHandler;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException;
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType;
import com.intuit.spc.authorization.handshake.internal.fido.NokNokLabsResultException;
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption;
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge;
import com.intuit.spc.authorization.handshake.internal.transactions.fido.authentication.FidoAuthenticationAsyncTask;
import com.intuit.spc.authorization.ui.common.AlertDialogFragment;
import com.intuit.spc.authorization.ui.fingerprint.FidoFingerprintDialogWrapper;
import com.intuit.spc.authorization.ui.signin.SignInChallengeOrchestratorFragment;
import com.intuit.spc.authorization.ui.signin.SignInFragment;
import com.intuit.spc.authorization.util.CommonUtil;
import com.intuit.spc.authorization.util.FidoUtil;

import java.util.ArrayList;

public abstract class FidoAuthenticationChallengeFragment extends FidoChallengeFragment
        implements AlertDialogFragment.OnClickListener, AuthenticationCompletionHandler {

    /**
     * Reset to false in authenticationCancelled and authenticationFailed; it is protected so
     * subclasses share the same flag.
     */
    protected boolean fidoInFlight = false;

    /**
     * Default step after success: asks the hosting activity to finish, and does nothing when no
     * activity interaction is attached.
     */
    protected void gotoNextFragmentOrFinishActivity() {
        if (authorizationClientActivityInteraction != null) {
            authorizationClientActivityInteraction.activityShouldFinish(this);
        }
    }

    /**
     * Called only from authenticationFailed, after it has checked that the finish response has a
     * non-null, non-empty option list. Returns early when the fragment is detached, because the
     * steps below need the activity.
     */
    private void signInChallengeRequired(@NonNull final FidoAuthenticationAsyncTask.Result result) {
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return;
        }
        // An empty Bundle stands in for missing arguments, so the phone-countries lookup below
        // yields null instead of throwing.
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }


        if (result.authenticationFinishResponse.getChallengeOptions().size() > 0) {
            // Any captcha option wins: the scan stops at the first one, and the remaining options
            // are not offered on this pass.
            boolean capcha = false;
            for (ChallengeOption option : result.authenticationFinishResponse.getChallengeOptions()) {
                if (option.getType() == AuthChallenge.CAPTCHA) {
                    capcha = true;
                    break;
                }
            }
            if (capcha) {
                // Starts the captcha flow; when it completes, the base class receiver calls
                // onCaptchaCompleted, which retries authentication with the token.
                handleCaptchaRequired(result.authenticatorType);
            } else {
                // Every option goes to the orchestrator, together with a fresh list copied from
                // the requested scopes and any phone country list passed in this fragment's
                // arguments.
                SignInChallengeOrchestratorFragment signInChallengeOrchestratorFragment = SignInChallengeOrchestratorFragment.Companion.newInstance(
                        new SignInChallengeOrchestratorFragment.Config(
                                result.authenticationFinishResponse.getChallengeOptions(),
                                new ArrayList<>(result.scopes),
                                arguments.getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")

                        )
                );

                authorizationClientActivityInteraction.pushFragmentOntoStack(
                        signInChallengeOrchestratorFragment,
                        true,
                        false
                );
            }
        } else {
            // Broadcasts a sign-in failure carrying a no-MFA exception, then shows a three-button
            // alert whose clicks come back to onClick because this fragment is the listener.
            Intent intent = new Intent("ACTION_ON_SIGN_IN_FAILURE");
            final NetworkCommunicationException e = NetworkCommunicationException.createNoMFAOptionException(getActivity());
            intent.putExtra("KEY_EXCEPTION", e);
            authorizationClientActivityInteraction.sendLocalBroadcast(intent);

            final Bundle alertArgs = new Bundle();
            alertArgs.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_in_failure);
            alertArgs.putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", e.getLocalizedMessage());
            alertArgs.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons);
            alertArgs.putInt("ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.alert_try_again);
            alertArgs.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_create_new_account);
            alertArgs.putInt("ARG_ALERT_STACKED_BUTTON2_LABEL_ID", R.string.alert_contact_us);
            authorizationClientActivityInteraction.presentAlertDialog(
                    alertArgs,
                    FidoAuthenticationChallengeFragment.this,
                    "UnableToSignInAlertDialog");
        }
    }

    protected void fidoAuthenticationAsync(@NonNull final FidoAuthenticatorType authenticatorType) {
        // First attempt, made without a captcha token.
        fidoAuthenticationAsync(authenticatorType, null);
    }

    protected void fidoAuthenticationAsync(@NonNull final FidoAuthenticatorType authenticatorType, final String captchaToken) {
        // These are static options shared by the fingerprint dialog, so they are set before every
        // start. The alternate option is allowed only when screen locking is enabled.
        FidoFingerprintDialogWrapper.Companion.setAllowAlternate(getAuthorizationClient().isScreenLockingEnabled());
        FidoFingerprintDialogWrapper.Companion.setDescriptionStringResource(R.string.fingerprint_description_sign_in);
        // This fragment is the completion handler, so every result returns through the callbacks
        // below.
        getAuthorizationClient().fidoAuthenticationAsync(getActivity(), authenticatorType, this, captchaToken);
    }

    @Override
    protected void onCaptchaCompleted(@NonNull final FidoAuthenticatorType authenticatorType, final String captchaToken) {
        // Shows the signing-in progress again, because the captcha screen came between the first
        // attempt and this retry.
        showProgressDialogWithTitle(R.string.signing_in);
        fidoAuthenticationAsync(authenticatorType, captchaToken);
    }

    @Override
    public void onClick(@NonNull final AlertDialogFragment dialog, @Nullable Bundle args, int buttonId) {
        Exception exception;
        try {
            // A stored value that is not an Exception is replaced by a generic one, so the
            // broadcast still carries an exception. A missing value casts to null.
            exception = (Exception) args.getSerializable("ARG_ALERT_EXCEPTION_OBJECT");
        } catch (ClassCastException e) {
            exception = new Exception("Unrecognized exception");
        }

        // notify listeners that sign in failed
        final Intent intent = new Intent("ACTION_ON_SIGN_IN_FAILURE");
        intent.putExtra("KEY_EXCEPTION", exception);
        authorizationClientActivityInteraction.sendLocalBroadcast(intent);

        if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
            // The label the dialog was built with chooses the action: a sign-in-help label starts
            // account recovery, and any other negative label opens a help page.
            if (R.string.alert_sign_in_help == args.getInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID")) {
                // Start account recovery if possible, else relaunch sign in
                boolean needToRelaunchSignIn = true;
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // Recovery needs the SignInFragment found under its class-name tag. If there
                    // is none, or no fragment manager, the user is sent back to sign in with an
                    // error message instead.
                    final SignInFragment signInFragment = (SignInFragment) fragmentManager.findFragmentByTag(SignInFragment.class.getName());
                    if (signInFragment != null) {
                        needToRelaunchSignIn = false;
                        signInFragment.startAccountRecovery(getArguments().getString("ARG_USERNAME"), null);
                    }
                }

                if (needToRelaunchSignIn) {
                    authorizationClientActivityInteraction.signInAgain(getString(R.string.sign_in_again_on_error_message), true);
                }
            } else {
                Uri helpUri;
                // Inactive-identity server errors get the inactive-account help link. Every other
                // exception, including null, gets the general sign-in help URL; both links are
                // chosen per offering id.
                if (exception instanceof IdentityServerException && IdentityServerException.IdentityServerErrorType.INACTIVE_IDENTITY.equals(((IdentityServerException) exception).getIdentityServerErrorType())) {
                    helpUri = Uri.parse(authorizationClientActivityInteraction.getDefaultAuthorizationClient().getConfigurationUtil().getInactiveAccountHelpLink(getOfferingId()));
                } else {
                    helpUri = Uri.parse(authorizationClientActivityInteraction.getDefaultAuthorizationClient().getConfigurationUtil().getSignInHelpUrl(getOfferingId()));
                }

                Intent helpIntent = new Intent(Intent.ACTION_VIEW, helpUri);
                startActivity(helpIntent);
            }
        }
    }

    @Override
    public void authenticationPrompted() {
        // The system prompt is now showing, so the progress dialog is removed and does not cover
        // it.
        dismissProgressDialog();
    }

    @Override
    public void authenticationCancelled() {
        fidoInFlight = false;
        onAuthenticationCanceled();
    }

    @Override
    public void authenticationCompleted() {
        dismissProgressDialog();
        // The subclass hook runs before the client unlocks the application.
        onAuthenticationSuccess();
        getAuthorizationClient().unlockApplicationInternal();
    }

    @Override
    public void authenticationPromptDismissed() {
        // The prompt has closed, but the result is still on its way, so progress is shown again.
        showProgressDialogWithTitle(R.string.signing_in);
    }

    @Override
    public void authenticationFailed(@NonNull final FidoAuthenticationAsyncTask.Result result) {
        dismissProgressDialog();
        fidoInFlight = false;
        // Challenge options in the reply mean the server wants a further challenge, not a hard
        // failure. For example, one non-captcha option pushes the orchestrator, while any captcha
        // option starts captcha.
        if (result.authenticationFinishResponse != null && result.authenticationFinishResponse.getChallengeOptions() != null && result.authenticationFinishResponse.getChallengeOptions().size() > 0) {
            signInChallengeRequired(result);
        } else {
            try {
                // Only NokNok result errors are sorted by type. FALLBACK and CANCELED go to their
                // hooks and stop here; other types, and errors of other classes, go on to the
                // problem report and the error dialog.
                final NokNokLabsResultException nokNokLabsResultException = (NokNokLabsResultException) result.error;
                switch (nokNokLabsResultException.getResultType()) {
                    case FALLBACK:
                        onAuthenticationFallback();
                        return;
                    case CANCELED:
                        onAuthenticationCanceled();
                        return;
                    default:
                        break;
                }
            } catch (ClassCastException cce) {
                // fall-through
            }

            // Not a type of Result that we recognize, assume Error
            sendProblemReport(result.error.getMessage());

            // requireActivity() throws if the fragment is no longer attached;
            // in that case fall back to onAuthenticationFailure directly

            try {
                // The dialog text comes from the authenticator type and the error. Its OK button
                // hands the result to onAuthenticationFailure, so the failure hook runs only after
                // the user dismisses the dialog.
                final AlertDialog alertDialog = FidoUtil.INSTANCE.getErrorDialogBuilder(
                        requireActivity(),
                        result.authenticatorType,
                        result.error
                )
                        .setPositiveButton(
                                android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onAuthenticationFailure(result);
                                    }
                                })
                        .create();

                FidoErrorDialogFragment fidoErrorDialogFragment = new FidoErrorDialogFragment();
                fidoErrorDialogFragment.setAlertDialog(alertDialog);
                // Shown on the child fragment manager, so the dialog belongs to this fragment
                // rather than to the activity.
                fidoErrorDialogFragment.show(getChildFragmentManager(), "ErrorAlert");

            } catch (Exception e) {
                // Any other exception while building or showing the dialog also sends the result
                // straight to the failure hook.
                onAuthenticationFailure(result);
            }
        }
    }


    /**
     * Called after authenticationCompleted dismisses the progress dialog, and before the client
     * unlocks.
     */
    protected abstract void onAuthenticationSuccess();

    /**
     * Called on the cancel callback, and for a failed result whose NokNok type is CANCELED.
     */
    protected abstract void onAuthenticationCanceled();

    /**
     * Called only for a failed result whose NokNok type is FALLBACK.
     */
    protected abstract void onAuthenticationFallback();

    /**
     * Called from the error dialog's OK button, or directly when that dialog cannot be shown.
     */
    protected abstract void onAuthenticationFailure(@NonNull final FidoAuthenticationAsyncTask.Result result);
}
