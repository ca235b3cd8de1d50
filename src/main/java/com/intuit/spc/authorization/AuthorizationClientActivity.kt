/*
 * Reads the launch extras once in onCreate for window security, orientation and the back icon,
 * then, on a fresh start only, maps the flow type to a first screen in fragment_container. The
 * hosted screens drive everything after that through the AuthorizationClientActivityInteraction
 * callbacks here: swapping screens, restarting sign-in, showing dialogs, scrolling the shared
 * scroll view, sending local broadcasts and finishing. Back from the icon or the system goes to
 * the current SDK screen first. The only state kept between calls is the view binding and the
 * pending Smart Lock handler, and the client always comes from the Application.
 */
package com.intuit.spc.authorization

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.credentials.Credential
import com.intuit.iip.fido.android.FidoSuggestBiometricFragment
import com.intuit.iip.common.util.extensions.reEnableRotation
import com.intuit.spc.authorization.databinding.ActivityAuthorizationClientBinding
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaConfiguration
import com.intuit.spc.authorization.ui.captcha.CaptchaFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.fingerprint.FingerprintChallengeFragment
import com.intuit.spc.authorization.ui.fingerprint.FingerprintConfiguration
import com.intuit.spc.authorization.ui.passcode.FingerprintRegistrationPromptFragment
import com.intuit.spc.authorization.ui.passcode.ForceFingerprintRegistrationPromptFragment
import com.intuit.spc.authorization.ui.passcode.ScreenLockChallengeConfiguration
import com.intuit.spc.authorization.ui.passcode.ScreenLockChallengeFragment
import com.intuit.spc.authorization.ui.signin.SignInConfiguration
import com.intuit.spc.authorization.ui.signin.SignInFragment
import com.intuit.spc.authorization.ui.signin.identifierfirst.IdentifierFirstSignInFragment
import com.intuit.spc.authorization.ui.signin.intuitworkforce.IntuitWorkforceSignInFragment
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration
import com.intuit.spc.authorization.ui.signup.SignUpFragment
import com.intuit.spc.authorization.ui.stepup.StepUpChallengeOrchestratorFragment
import com.intuit.spc.authorization.ui.stepup.StepUpConfiguration

/**
 * Hosts the SDK's screens for the flow that AuthorizationClient.startAuthorizationClientActivity
 * asks for (INTENT_AUTHORIZATION_FLOW_TYPE, with the flow's configuration in
 * INTENT_FRAGMENT_ARGUMENTS), with the window settings the client passes. The client is the host
 * app's: its Application is an [AuthorizationClientIntegration].
 */
class AuthorizationClientActivity : AppCompatActivity(), AuthorizationClientActivityInteraction {

    private lateinit var binding: ActivityAuthorizationClientBinding

    /**
     * Pending receiver of the Smart Lock picker's result; cleared before delivery, so it hears at
     * most one result.
     */
    private var smartLockAccountSelectionHandler: SmartLockAccountSelectionHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to true: the window is marked secure, blocking screenshots, unless the client
        // passes false.
        if (intent.getBooleanExtra(AuthorizationClientActivityInteraction.INTENT_WINDOW_MANAGER_FLAG_SECURE, true)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        // Without the extra, UNSPECIFIED leaves orientation to the system.
        requestedOrientation = intent.getIntExtra(AuthorizationClientActivityInteraction.INTENT_SCREEN_ORIENTATION_OVERRIDE,
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        binding = ActivityAuthorizationClientBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.backButton.visibility =
            if (intent.getBooleanExtra(AuthorizationClientActivityInteraction.INTENT_SHOULD_DISPLAY_BACK_ICON, true)) View.VISIBLE else View.GONE
        // The icon takes the system back's path, so the current screen decides what back means.
        binding.backButton.setOnClickListener { onBackPressed() }

        // After recreation the fragment manager restores the screen that was showing; choosing a
        // first screen again would replace it and lose its state.
        if (savedInstanceState == null) {
            val arguments = intent.getBundleExtra(AuthorizationClientActivityInteraction.INTENT_FRAGMENT_ARGUMENTS) ?: Bundle()
            // A missing extra reads as null and falls to the else branch.
            val firstFragment = when (val flowType = intent.getSerializableExtra(AuthorizationClientActivityInteraction.INTENT_AUTHORIZATION_FLOW_TYPE)) {
                BaseFlowConfiguration.FlowType.SIGN_IN -> with(SignInConfiguration(arguments)) {
                    when {
                        // Workforce sign-in is checked first, so it wins even if identifier-first
                        // is also set.
                        signInFlowType == SignInConfiguration.SignInFlowType.INTUIT_WORKFORCE ->
                            IntuitWorkforceSignInFragment.newInstance(stickySessionForIntuitWorkForceSignInEnabled)
                        isIdentifierFirst -> IdentifierFirstSignInFragment()
                        else -> SignInFragment()
                    }
                }
                BaseFlowConfiguration.FlowType.SIGN_UP -> SignUpFragment.newInstance(SignUpConfiguration(arguments))
                BaseFlowConfiguration.FlowType.BIOMETRIC_REGISTRATION -> FidoSuggestBiometricFragment.newInstance()
                BaseFlowConfiguration.FlowType.FINGERPRINT -> FingerprintChallengeFragment.newInstance(FingerprintConfiguration(arguments))
                BaseFlowConfiguration.FlowType.SCREEN_LOCK -> ScreenLockChallengeFragment.newInstance(ScreenLockChallengeConfiguration(arguments))
                BaseFlowConfiguration.FlowType.FINGERPRINT_REGISTRATION -> FingerprintRegistrationPromptFragment.newInstance()
                BaseFlowConfiguration.FlowType.FORCE_FINGERPRINT_REGISTRATION -> ForceFingerprintRegistrationPromptFragment.newInstance()
                BaseFlowConfiguration.FlowType.RECAPTCHA -> CaptchaFragment.newInstance(CaptchaConfiguration(arguments))
                // The flow's target AAL, else the client's, as the sign-in challenges take it.
                BaseFlowConfiguration.FlowType.STEP_UP -> StepUpChallengeOrchestratorFragment.newInstance(StepUpChallengeOrchestratorFragment.Config(
                    if (arguments.containsKey(StepUpConfiguration.ARG_TARGET_AAL)) arguments.getInt(StepUpConfiguration.ARG_TARGET_AAL)
                    else getAuthorizationClient().targetAAL,
                    arguments.getStringArrayList(StepUpConfiguration.ARG_POLICY_NAMES)))
                else -> {
                    // An unknown or absent flow has no screen: the error is logged and the
                    // activity closes showing nothing.
                    Logger.getInstance().logError("AuthorizationClientActivity: no screen for flow $flowType")
                    null
                }
            }
            if (firstFragment == null) {
                finish()
                return
            }
            // A screen that already carries arguments keeps them; one with none gets the intent's
            // bundle and so sees the flow's configuration.
            firstFragment.arguments = firstFragment.arguments ?: arguments
            // Not put on the back stack, so no pop can empty the container.
            pushFragmentOntoStack(firstFragment, false, false)
        }
    }

    /** The fingerprint challenge's alternative: the screen-lock challenge takes its place ([isFallback] changes only its progress title). */
    fun presentScreenLockFragment(isFallback: Boolean) = pushFragmentOntoStack(
        ScreenLockChallengeFragment.newInstance(ScreenLockChallengeConfiguration().also { it.isFallback = isFallback }), false, true)

    /** The screen that opened the Smart Lock account picker: the picker's answer goes to it, once. */
    fun setSmartLockAccountSelectionHandler(handler: SmartLockAccountSelectionHandler?) {
        // Null drops a pending handler, so a later picker result is ignored.
        smartLockAccountSelectionHandler = handler
    }

    /**
     * With no pending handler the result is ignored. OK with a credential autofills the account;
     * any other outcome, including OK without a credential, goes to onAccountPickerDismiss with
     * the result code. Rotation is re-enabled either way.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val handler = smartLockAccountSelectionHandler ?: return
        smartLockAccountSelectionHandler = null
        reEnableRotation()
        val credential = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
        if (resultCode == RESULT_OK && credential != null) {
            handler.autofillAccountInfo(credential)
        } else {
            handler.onAccountPickerDismiss(resultCode)
        }
    }

    /**
     * Only SDK screens get backButtonClicked, with the icon view; another fragment or an empty
     * container gets the default handling, which can close the activity.
     */
    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (current is BaseAuthorizationClientActivityFragment) {
            current.backButtonClicked(binding.backButton)
        } else {
            super.onBackPressed()
        }
    }

    override fun getAuthorizationClient(): AuthorizationClient = getDefaultAuthorizationClient()

    /**
     * Throws ClassCastException when the host Application does not implement
     * AuthorizationClientIntegration.
     */
    override fun getDefaultAuthorizationClient(): AuthorizationClient =
        (application as AuthorizationClientIntegration).defaultAuthorizationClient

    override fun bailout() = finish()

    override fun getBackButtonView(): View = binding.backButton

    /**
     * A null screen is ignored. replace keeps one screen in the container; a back-stack entry,
     * named after the screen's class, lets back return to the replaced screen. allowStateLoss lets
     * a push go through after the state was saved, though it may then be lost on recreation.
     */
    override fun pushFragmentOntoStack(fragment: Fragment?, shouldAddToBackStack: Boolean, allowStateLoss: Boolean) {
        if (fragment == null) return
        val transaction = supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment)
        if (shouldAddToBackStack) transaction.addToBackStack(fragment.javaClass.name)
        if (allowStateLoss) transaction.commitAllowingStateLoss() else transaction.commit()
    }

    override fun activityShouldFinish(callingFragment: Fragment?) = finish()

    override fun dismissKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val focused = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focused.windowToken, 0)
    }

    override fun scrollToTop(isAnimated: Boolean) = scrollToYPosition(0, isAnimated)

    /**
     * ScrollView clamps the container's height to its scroll range, so this lands at the end.
     */
    override fun scrollToBottom(isAnimated: Boolean) = scrollToYPosition(binding.fragmentContainer.height, isAnimated)

    override fun scrollToYPosition(y: Int, isAnimated: Boolean) {
        if (isAnimated) binding.scrollView.smoothScrollTo(0, y) else binding.scrollView.scrollTo(0, y)
    }

    override fun sendLocalBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Keeps the user name the flow's arguments carry.
     */
    override fun signInAgain(message: String, isError: Boolean) = signInAgain(message, isError, false)

    /** Goes back to a fresh sign-in screen of this flow that shows [message]. */
    override fun signInAgain(message: String, isError: Boolean, shouldClearUsername: Boolean) {
        // A copy, so the changes below leave the intent's bundle as it was for later restarts.
        val arguments = Bundle(intent.getBundleExtra(AuthorizationClientActivityInteraction.INTENT_FRAGMENT_ARGUMENTS) ?: Bundle())
        if (shouldClearUsername) arguments.remove(SignInFragment.ARG_USER_NAME)
        arguments.putString(SignInFragment.ARG_MESSAGE, message)
        arguments.putBoolean(SignInFragment.ARG_MESSAGE_IS_ERROR, isError)
        // Pops every back-stack entry at once, so back cannot return to the screens before the
        // restart.
        supportFragmentManager.popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Always the plain SignInFragment, whatever sign-in variant started the flow; state loss
        // is allowed so the restart goes through after the state was saved.
        pushFragmentOntoStack(SignInFragment().apply { this.arguments = arguments }, false, true)
    }

    /** The sign-up screens are not in this build: the request is logged and the flow goes on. */
    override fun signUpInUpdateMode(skipFidoSuggestionPrompt: Boolean?) {
        Logger.getInstance().logError("AuthorizationClientActivity: sign-up in update mode is not available")
    }

    override fun <T> presentAlertDialog(alertDialogFragmentArguments: Bundle, fragmentPresentingAlertDialog: T?, alertDialogFragmentTag: String?)
            where T : Fragment, T : AlertDialogFragment.OnClickListener {
        // The presenting screen, which must be an AlertDialogFragment.OnClickListener, becomes the
        // dialog's target fragment; with null the dialog has none.
        val dialog = AlertDialogFragment()
        dialog.arguments = alertDialogFragmentArguments
        @Suppress("DEPRECATION")
        fragmentPresentingAlertDialog?.let { dialog.setTargetFragment(it, 0) }
        dialog.show(supportFragmentManager, alertDialogFragmentTag)
    }

    /**
     * onDismiss runs even when no dialog fragment carries this tag.
     */
    override fun dismissAlertDialog(alertDialogFragmentTag: String?, onDismiss: () -> Unit) {
        (supportFragmentManager.findFragmentByTag(alertDialogFragmentTag) as? DialogFragment)?.dismiss()
        onDismiss()
    }

    /**
     * An intent extra wins; otherwise the client's configured license agreement URL is used.
     * getPrivacyUrl below uses the same order.
     */
    override fun getLicenseUrl(): String = intent.getStringExtra(AuthorizationClientActivityInteraction.INTENT_LICENSE_URL)
        ?: getDefaultAuthorizationClient().configurationUtilInternal.getLicenseAgreementUrl()

    override fun getPrivacyUrl(): String = intent.getStringExtra(AuthorizationClientActivityInteraction.INTENT_PRIVACY_URL)
        ?: getDefaultAuthorizationClient().configurationUtilInternal.getPrivacyStatementUrl()
}
