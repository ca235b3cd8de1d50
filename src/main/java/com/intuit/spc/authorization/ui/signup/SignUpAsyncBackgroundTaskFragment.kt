/*
 * Starts the sign-up request through a SignUpViewModel behind a "creating account" progress
 * dialog, then reacts to the view model's events. Depending on the event, it shows an error or
 * duplicate-account dialog, pushes a captcha, sign-in challenge or one-time-password fragment, or
 * moves on to the post-sign-up steps. The sign-up input is a serialized SignUpDataObject in the
 * fragment arguments, and the view model, metrics context and dialog helper are all created lazily
 * on first use. From onCreate to onDestroy the fragment listens to its parent back stack, so
 * whenever a one-time-password challenge is on top it can attach to that challenge's pass, skip
 * and fail events. Taps on the stacked dialog buttons come back through onClick(View), keyed by
 * button id.
 */
package com.intuit.spc.authorization.ui.signup

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels

import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.ui.AsyncBackgroundTaskFragment
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment
import com.intuit.spc.authorization.ui.signin.SignInChallengeOrchestratorFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragmentForSignUpMinimal
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.UpdateUserDelegate
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierFirstSignInFragment
import com.intuit.spc.authorization.ui.signup.viewmodel.SignUpViewModel
import com.intuit.spc.authorization.ui.signup.viewmodel.SignUpViewModelFactory

import java.util.Calendar

import kotlin.collections.emptyMap

/**
 * The AlertDialogFragment click callback is empty, so dialog actions reach this class only through
 * onClick(View); otherwise they go to the target SignUpFragment when it is passed as the listener.
 */
internal class SignUpAsyncBackgroundTaskFragment : AsyncBackgroundTaskFragment(), View.OnClickListener, AlertDialogFragment.OnClickListener, FragmentManager.OnBackStackChangedListener {

    companion object {
        /**
         * Arguments key under which the caller must store a serializable SignUpDataObject.
         */
        const val ARG_SIGN_UP_DATA_OBJECT = "ARG_SIGN_UP_DATA_OBJECT"
    }

    internal val signUpDataObject by lazy {
        // Read once, on first access. requireArguments throws if the fragment has no arguments,
        // and the cast throws if the key is missing or holds another type.
        requireArguments().getSerializable(ARG_SIGN_UP_DATA_OBJECT) as SignUpDataObject
    }
    /**
     * Scoped to this fragment, so the view model outlives configuration changes. The factory gets
     * the same client, metrics context and sign-up data used elsewhere in this class.
     */
    internal val signUpViewModel: SignUpViewModel by viewModels {
        SignUpViewModelFactory(
                authorizationClient,
                metricsContext,
                signUpDataObject
        )
    }
    /**
     * Needs a context, so it must not be touched before the fragment is attached; its first use is
     * in onCreate.
     */
    private val dialogWrapper: DialogWrapper by lazy {
        DialogWrapper(requireContext())
    }

    /**
     * Built from the fixed label "Sign Up" and the client's offering id. Every metric broadcast in
     * this class goes through this one instance.
     */
    internal val metricsContext by lazy {
        MetricsContext(
                "Sign Up",
                authorizationClient.offeringId
        )
    }

    /**
     * Empty, so enabling buttons and links has no effect on this fragment.
     */
    override fun setButtonsAndLinksEnabled() {}

    /**
     * Empty, so a back-button click does nothing here.
     */
    override fun backButtonClicked(backButton: ImageButton?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Without it, the parent manager would keep
        // calling onBackStackChanged on a destroyed fragment.
        parentFragmentManager.removeOnBackStackChangedListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shown before any request starts, and stays up until the view model sends
        // hideProgressDialogEvent.
        dialogWrapper.showProgressDialog(R.string.creating_account)

        // Registered before any request starts so that the one-time-password fragment pushed later
        // by showPhoneVerification is seen in onBackStackChanged.
        parentFragmentManager.addOnBackStackChangedListener(this)

        // Every observer here uses this fragment as its lifecycle owner, so each is registered
        // once per onCreate and delivers only while the fragment is at least started.
        signUpViewModel.signUpFailedEvent.observe(this) { signUpError ->
            handleSignUpError(signUpError)
        }

        // The success event carries its own username, scopes and info object. In contrast,
        // continueToSignUpEvent below takes them from the arguments' SignUpDataObject.
        signUpViewModel.signUpSuccessEvent.observe(this) { result ->
            proceedToPostSignUpTasks(result.username,
                result.scopes,
                result.signUpSignInInfoObject)
        }

        // The sign-in challenge is handed to the orchestrator together with the default phone
        // country list from the view model's info object.
        signUpViewModel.signInChallengeRequiredEvent.observe(this) { result ->
            authorizationClientActivityInteraction.pushFragmentOntoStack(SignInChallengeOrchestratorFragment.newInstance(
                SignInChallengeOrchestratorFragment.Config(result.challengeOptions, result.scopes,
                    signUpViewModel.signUpSignInInfoObject.defaultPhoneCountryList)), true, false)
        }

        signUpViewModel.showCaptchaEvent.observe(this) {
            showCaptcha()
        }

        signUpViewModel.hideProgressDialogEvent.observe(this) {
            dialogWrapper.dismissProgressDialog()
        }

        signUpViewModel.enableCreateAccountButtonEvent.observe(this) {
            enableCreateAccountButton()
        }

        signUpViewModel.showPhoneVerification.observe(this) {
            showPhoneVerification()
        }

        // Both branches use the username and scopes from signUpDataObject. The skip-FIDO argument
        // decides whether post-sign-up tasks run or CommonUtil finishes the sign-up directly.
        signUpViewModel.continueToSignUpEvent.observe(this) {
            if (requireArguments().getBoolean(SignUpFragment.ARG_SKIP_FIDO_SUGGESTION_PROMPT)) {
                CommonUtil.proceedToSignedUp(
                        signUpDataObject.username,
                        signUpDataObject.scopes,
                        signUpViewModel.signUpSignInInfoObject,
                        authorizationClientActivityInteraction,
                        this
                )
            } else {
                proceedToPostSignUpTasks(
                        signUpDataObject.username,
                        signUpDataObject.scopes,
                        signUpViewModel.signUpSignInInfoObject
                )
            }
        }

        signUpViewModel.updateUserFailureEvent.observe(this) { updateUserError ->
            dialogWrapper.showCancelableDialog(
                    getString(R.string.alert_dialog_update_user_failure),
                    updateUserError.localizedMessage
            )

            // Only network errors carry an HTTP status; every other error is reported with code 0.
            // For example, a network error with status 409 is sent as "409", and any other failure
            // as "0".
            val httpStatusCode = if (updateUserError is NetworkCommunicationException) {
                updateUserError.httpStatusCode
            } else {
                0
            }
            // The error domain is derived from this class's package.
            metricsContext.broadcastError(
                    MetricsEventName.SIGN_UP_UPDATE_USER,
                    MetricsEventBroadcaster.getErrorDomain(this::class.java.`package`),
                    "$httpStatusCode",
                    updateUserError.localizedMessage
            )
        }

        // Raised when the phone number already belongs to an account. An error metric with an
        // empty code is sent, then a three-button dialog is shown with this fragment as its
        // listener.
        signUpViewModel.phoneNumberUnavailableEvent.observe(this) {
            metricsContext.broadcastError(
                    MetricsEventName.SIGN_UP_FAILURE,
                    MetricsEventBroadcaster.getErrorDomain(this::class.java.`package`),
                    "",
                    "We found an Intuit account with your phone number.",
                    emptyMap()
            )

            val dialogArguments = Bundle().apply {
                putInt(AlertDialogFragment.ARG_ALERT_DIALOG_TITLE_RES_ID, R.string.minimal_sign_up_duplicate_account_title)
                putString(
                        AlertDialogFragment.ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE,
                        getString(R.string.minimal_sign_up_duplicate_account_message)
                )
                putInt(AlertDialogFragment.ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID, R.layout.alert_three_vertically_layed_out_buttons)

                // The view model decides whether a second account may be created. That choice
                // changes both button labels and what stacked_button_1 does in onClick(View).
                if (signUpViewModel.shouldSuggestDuplicateAccountCreation()) {
                    putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON0_LABEL_ID, R.string.minimal_sign_up_duplicate_account_sign_in)
                    putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON1_LABEL_ID, R.string.minimal_sign_up_duplicate_account_create_another_account)
                } else {
                    putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON0_LABEL_ID, R.string.minimal_sign_up_duplicate_account_not_allowed_sign_in)
                    putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON1_LABEL_ID, R.string.alert_dismiss)
                }

                // Touching outside cannot close this dialog, so the user must pick one of the
                // stacked buttons.
                putBoolean(AlertDialogFragment.ARG_ALERT_IS_CANCELABLE_ON_TOUCH_OUTSIDE, false)
            }
            authorizationClientActivityInteraction.presentAlertDialog(
                    dialogArguments,
                    this,
                    "SignUpAsyncBackgroundTaskAlertDialog"
            )
        }

        // A request is started only when CommonUtil.isNotFromAppKillRestore accepts the arguments;
        // otherwise no request is made and an error is logged.
        if (CommonUtil.isNotFromAppKillRestore(arguments)) {
            // The order of checks matters: ACCOUNT_UPDATE mode from the arguments wins over the
            // flow type, MINIMAL picks minimalSignUp, and every other case runs the full signUp.
            if (requireArguments().getSerializable(SignUpFragment.ARG_SIGN_UP_MODE) == SignUpConfiguration.SignUpMode.ACCOUNT_UPDATE) {
                signUpViewModel.accountUpdate()
            } else if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
                signUpViewModel.minimalSignUp()
            } else {
                signUpViewModel.signUp()
            }
        } else {
            Logger.getInstance().logError("Missing SignUpDataObject in SignUpAsyncBackgroundTaskFragment.onCreate")
        }
    }

    /**
     * Builds a failure dialog from the exception's localized message, then picks buttons and
     * listener by error type. The two special cases also require an attached target, so a
     * DUPLICATE_USER or INVALID_USERNAME error without one falls through to the plain OK dialog.
     */
    private fun handleSignUpError(exception: Exception) {
        // A detached fragment cannot present a dialog, so the error is dropped without any
        // message.
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return
        }

        val dialogArguments = Bundle().apply {
            putInt(AlertDialogFragment.ARG_ALERT_DIALOG_TITLE_RES_ID, R.string.sign_up_failure)
            putString(AlertDialogFragment.ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE, exception.localizedMessage)
        }
        val isIdentityServerSignUpDuplicateAccountError = exception is IdentityServerException &&
                exception.identityServerErrorType == IdentityServerException.IdentityServerErrorType.DUPLICATE_USER &&
                isTargetFragmentNotNullAndAttached
        val isIdentityServerInvalidUserIdError = exception is IdentityServerException &&
                exception.identityServerErrorType == IdentityServerException.IdentityServerErrorType.INVALID_USERNAME &&
                isTargetFragmentNotNullAndAttached

        // Duplicate user: three stacked buttons, with the target SignUpFragment as the listener
        // that receives the taps.
        if (isIdentityServerSignUpDuplicateAccountError) {
            dialogArguments.apply {
                putInt(AlertDialogFragment.ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID, R.layout.alert_three_vertically_layed_out_buttons)
                putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON0_LABEL_ID, R.string.alert_sign_in_help)
                putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON1_LABEL_ID, R.string.alert_dismiss)
                putInt(AlertDialogFragment.ARG_ALERT_STACKED_BUTTON2_LABEL_ID, R.string.alert_sign_in)
            }
            // The nullable cast accepts a null target but throws for a target that is not a
            // SignUpFragment.
            authorizationClientActivityInteraction.presentAlertDialog(
                dialogArguments,
                targetFragment as SignUpFragment?,
                "SignUpAsyncBackgroundTaskAlertDialog"
            )
        } else if (isIdentityServerInvalidUserIdError) {
            // Invalid username: the editable-user-id flag travels in the dialog arguments to the
            // SignUpFragment listener, along with a single OK button.
            dialogArguments.apply {
                putBoolean(SignUpFragment.ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE, true)
                putInt(AlertDialogFragment.ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID, R.string.alert_ok)
            }
            authorizationClientActivityInteraction.presentAlertDialog(
                dialogArguments,
                targetFragment as SignUpFragment?,
                "SignUpAsyncBackgroundTaskAlertDialog"
            )
        } else {
            dialogArguments.apply {
                putInt(AlertDialogFragment.ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID, R.string.alert_ok)
            }
            // Any other error gets a single OK button and no listener.
            authorizationClientActivityInteraction.presentAlertDialog(
                dialogArguments,
                null,
                "SignUpAsyncBackgroundTaskAlertDialog"
            )
        }
    }

    /**
     * Pushes a sign-up captcha. It does nothing unless both this fragment and its target are
     * attached, because the captcha is bound to that same target.
     */
    private fun showCaptcha() {
        if (!CommonUtil.isFragmentNotNullAndAttached(this)) {
            return
        }
        if (!isTargetFragmentNotNullAndAttached) {
            return
        }
        // The flow type is written into this fragment's own arguments before CaptchaConfiguration
        // reads them, so the configuration sees SIGN_UP_CAPTCHA. The key stays in the arguments
        // afterwards, including in the bundle later sent with a sign-in request.
        requireArguments().putSerializable(
            "captcha_flow_type",
            CaptchaFragment.CaptchaFlowType.SIGN_UP_CAPTCHA
        )
        Logger.getInstance().logDebug("Captcha - sign up challenge required")
        val captchaConfiguration = CaptchaConfiguration(requireArguments())
        val captchaFragment = CaptchaFragment.newInstance(captchaConfiguration)
        // newInstance may return null, so the target is set only on a real fragment. The captcha's
        // target is the SignUpFragment, not this fragment.
        captchaFragment?.apply {
            setTargetFragment(this@SignUpAsyncBackgroundTaskFragment.targetFragment, 0)
        }
        authorizationClientActivityInteraction.pushFragmentOntoStack(captchaFragment, true, false)
    }

    override fun onClick(dialogFragment: AlertDialogFragment, dialogArguments: Bundle, whichButtonClicked: Int) {}

    /**
     * Handles the stacked buttons of the phone-number-taken dialog; any other view id is ignored.
     */
    override fun onClick(v: View) {
        // Sign-in button: the tap metric is sent only in the MINIMAL flow. Then the activity is
        // asked to finish, the phone number is stored as a prefill for identifier-first sign-in,
        // and a local broadcast carrying this fragment's arguments requests sign-in.
        if (v.id == R.id.stacked_button_0) {
            if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
                metricsContext.broadcastTap(
                        "Account Exists With Phone Number - Sign In Button",
                        mapOf(
                                MetricsAttributeName.MINIMAL to true.toString()
                        )
                )
            }
            authorizationClientActivityInteraction.activityShouldFinish(this)
            IdentifierFirstSignInFragment.setPhoneNumberPrefill(signUpDataObject.phoneNumber)
            val intent = Intent(ACTION_ON_SIGN_IN_REQUESTED).apply {
                putExtra(SignUpFragment.INTENT_SIGNUP_FRAGMENT_OPTIONS, arguments)
            }
            authorizationClientActivityInteraction.sendLocalBroadcast(intent)
        } else if (v.id == R.id.stacked_button_1) {
            if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
                // When a second account is allowed, a new progress dialog is shown and the full
                // signUp runs.
                if (signUpViewModel.shouldSuggestDuplicateAccountCreation()) {
                    metricsContext.broadcastTap(
                            "Account Exists With Phone Number - Create Another Account Button",
                            mapOf(
                                    MetricsAttributeName.MINIMAL to true.toString()
                            )
                    )
                    dialogWrapper.showProgressDialog(R.string.creating_account)
                    signUpViewModel.signUp()
                } else {
                    // Otherwise the button reads Dismiss: the dialog is closed by its tag, and the
                    // tap metric is sent from the dismiss callback.
                    authorizationClientActivityInteraction.dismissAlertDialog("SignUpAsyncBackgroundTaskAlertDialog") {
                        metricsContext.broadcastTap(
                                "Dismiss",
                                mapOf(
                                        MetricsAttributeName.MINIMAL to true.toString()
                                )
                        )
                    }
                }
            }
        }
    }

    /**
     * A null target makes this a no-op, while a target of another type makes the cast throw.
     */
    private fun enableCreateAccountButton() {
        (targetFragment as SignUpFragment?)?.setCreateAccountButtonEnabled(true)
    }
    /**
     * Sets up SMS verification of the account recovery phone from the view model's info object and
     * pushes the challenge fragment. The !! means a missing recovery phone throws here.
     */
    private fun showPhoneVerification() {
        val (sender, verifier) = signUpViewModel.signUpSignInInfoObject.accountRecoveryPhone!!.let { accountRecoveryPhone ->
            ConfirmationSender(accountRecoveryPhone, BaseMFATransaction.ChallengeType.SMS) to
                    ConfirmationVerifier()
        }
        // The editor data holds the recovery phone, the default country list and the current time
        // in milliseconds, and is paired with an UpdateUserDelegate.
        val behaviour = EditBehaviour.ShowEditorDialog(
                ConfirmationEditorData(
                        signUpViewModel.signUpSignInInfoObject.accountRecoveryPhone!!,
                        signUpViewModel.signUpSignInInfoObject.defaultPhoneCountryList,
                        // current time in milliseconds
                        Calendar.getInstance().time.time
                ),
                UpdateUserDelegate()
        )

        // Secondary button label, checked in order: MINIMAL uses the progressive-profile text,
        // then forced verification uses try-again-later, then skip. So a MINIMAL flow with forced
        // verification still gets the progressive-profile text.
        val challengeFragmentSecondaryButtonText =
            if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL)
                R.string.fido_registration_suggestion_prompt_progressive_profile_secondary_button_text
            else if (signUpViewModel.signUpSignInInfoObject.forcedPhoneVerification)
                R.string.mfa_try_again_later
            else
                R.string.skip

        // Only the fragment class differs between flows; both receive an identical Config.
        val challengeFragment =
            if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL)
            {
                OneTimePasswordChallengeFragmentForSignUpMinimal.newInstance(
                    OneTimePasswordChallengeFragment.Config(
                        sender,
                        verifier,
                        behaviour,
                        challengeFragmentSecondaryButtonText
                    )
                )
            } else {
                OneTimePasswordChallengeFragment.newInstance(
                    OneTimePasswordChallengeFragment.Config(
                        sender,
                        verifier,
                        behaviour,
                        challengeFragmentSecondaryButtonText
                    )
                )
            }

        authorizationClientActivityInteraction.pushFragmentOntoStack(
            challengeFragment,
            true,
            false
        )
    }

    /**
     * Runs on every back stack change of the parent manager, but acts only when the fragment in
     * fragment_container is a OneTimePasswordChallengeFragment.
     */
    override fun onBackStackChanged() {
        parentFragmentManager.findFragmentById(R.id.fragment_container)?.let { fragment ->
            if (fragment is OneTimePasswordChallengeFragment) {
                // Read once per back stack change and captured by the pass, skip and fail
                // observers below.
                val skipFidoSuggestionPrompt =
                        requireArguments().getBoolean(SignUpFragment.ARG_SKIP_FIDO_SUGGESTION_PROMPT)

                // Removing this fragment's earlier observers first keeps exactly one observer per
                // event. This holds even when the back stack changes several times while the same
                // challenge stays on top.
                fragment.challengeResultModel.challengePassedEvent.removeObservers(this)
                fragment.challengeResultModel.challengeSkippedEvent.removeObservers(this)
                fragment.challengeResultModel.challengeFailedEvent.removeObservers(this)

                // A pass continues sign-up with the stored username and scopes, whatever the flow
                // type or forced setting.
                fragment.challengeResultModel.challengePassedEvent.observe(this) {
                    if (skipFidoSuggestionPrompt) {
                        CommonUtil.proceedToSignedUp(
                                signUpDataObject.username,
                                signUpDataObject.scopes,
                                signUpViewModel.signUpSignInInfoObject,
                                authorizationClientActivityInteraction,
                                this
                        )
                    } else {
                        proceedToPostSignUpTasks(
                                signUpDataObject.username,
                                signUpDataObject.scopes,
                                signUpViewModel.signUpSignInInfoObject
                        )
                    }
                }

                // Skip: MINIMAL goes to the user-update step, forced verification signs the user
                // out and bails out, and any other case continues sign-up as on a pass.
                fragment.challengeResultModel.challengeSkippedEvent.observe(this) {
                    if (signUpDataObject.flowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
                        CommonUtil.proceedToUserUpdate(authorizationClientActivityInteraction, false)
                    } else if (signUpViewModel.signUpSignInInfoObject.forcedPhoneVerification) {
                        // Inside the anonymous handler, this refers to the handler, hence the
                        // qualified this when finishing. The bailout broadcast, the finish and the
                        // metric all run in the callback whatever error e holds.
                        authorizationClient._signOutAsyncInternal(object : SignOutCompletionHandler {
                            override fun onSignOutCompleted(e: Throwable?) {
                                val intent = Intent(ACTION_ON_SIGN_UP_BAILOUT)
                                authorizationClientActivityInteraction.sendLocalBroadcast(intent)
                                authorizationClientActivityInteraction.activityShouldFinish(this@SignUpAsyncBackgroundTaskFragment)
                                metricsContext.broadcastApiEvent(
                                        MetricsEventName.SIGN_OUT,
                                        mapOf(MetricsAttributeName.EVENT_CAUSE to "Skipped forced verification")
                                )
                            }
                        })
                    } else {
                        if (skipFidoSuggestionPrompt) {
                            CommonUtil.proceedToSignedUp(
                                    signUpDataObject.username,
                                    signUpDataObject.scopes,
                                    signUpViewModel.signUpSignInInfoObject,
                                    authorizationClientActivityInteraction,
                                    this
                            )
                        } else {
                            proceedToPostSignUpTasks(
                                    signUpDataObject.username,
                                    signUpDataObject.scopes,
                                    signUpViewModel.signUpSignInInfoObject
                            )
                        }
                    }
                }

                // Fail: forced verification signs out like skip, but with a different event cause.
                // Otherwise sign-up still continues, now with null username and scopes, through
                // either path chosen by the skip-FIDO flag.
                fragment.challengeResultModel.challengeFailedEvent.observe(this) {
                    if (signUpViewModel.signUpSignInInfoObject.forcedPhoneVerification) {
                        authorizationClient._signOutAsyncInternal(object : SignOutCompletionHandler {
                            override fun onSignOutCompleted(e: Throwable?) {
                                val intent = Intent(ACTION_ON_SIGN_UP_BAILOUT)
                                authorizationClientActivityInteraction.sendLocalBroadcast(intent)
                                authorizationClientActivityInteraction.activityShouldFinish(this@SignUpAsyncBackgroundTaskFragment)
                                metricsContext.broadcastApiEvent(
                                        MetricsEventName.SIGN_OUT,
                                        mapOf(MetricsAttributeName.EVENT_CAUSE to "Failed forced verification")
                                )
                            }
                        })
                    } else {
                        if (skipFidoSuggestionPrompt) {
                            CommonUtil.proceedToSignedUp(
                                    null,
                                    null,
                                    signUpViewModel.signUpSignInInfoObject,
                                    authorizationClientActivityInteraction,
                                    this
                            )
                        } else {
                            proceedToPostSignUpTasks(
                                    null,
                                    null,
                                    signUpViewModel.signUpSignInInfoObject
                            )
                        }
                    }
                }
            }
        }
    }
}
