/*
 * Signs in with a user ID and password, and leaves the activity through endFlow, which broadcasts
 * an action and then asks the activity to finish. onViewCreated applies the configuration's text
 * overrides, button visibility and prefilled user name, and shows any message passed in the
 * arguments. Each tap on sign-in creates a new SignInViewModel under a key built from an attempt
 * counter, and that model's four events drive the progress bar, the error text and the next
 * fragment: the biometric suggestion, the challenge orchestrator or the signed-in step. The
 * companion's challengeOrchestrator is also used by the identifier-first screen.
 */
package com.intuit.spc.authorization.ui.signin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import com.intuit.iip.fido.android.FidoSuggestBiometricFragment
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.databinding.FragmentSignInBinding
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.signin.model.SignInResult
import com.intuit.spc.authorization.ui.signin.viewmodel.SignInViewModel
import com.intuit.spc.authorization.ui.signup.viewmodel.SignInViewModelFactory
import com.intuit.spc.authorization.util.CommonUtil

/**
 * The sign-in screen: user ID and password, checked by the identity server through
 * [SignInViewModel]. Success ends the flow with ACTION_ON_SIGN_IN_SUCCESS; back, cancel and
 * "create an account" end it with their own broadcasts. Its arguments are a [SignInConfiguration].
 */
class SignInFragment : BaseAuthorizationClientActivityFragment() {

    private var _binding: FragmentSignInBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Lazy, so the arguments are first read on use, when the fragment is already attached.
     */
    private val configuration by lazy { SignInConfiguration(requireArguments()) }
    private val metricsContext by lazy { MetricsContext("Sign In", offeringId) }
    /**
     * Restored from saved state so that a recreated screen keeps moving to new keys;
     * ViewModelProvider returns any model already stored under a key and ignores the factory, so a
     * reused key would bring back an earlier attempt's user name and password.
     */
    private var signInAttempt = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { signInAttempt = it.getInt(STATE_SIGN_IN_ATTEMPT, signInAttempt) }
        with(binding) {
            configuration.titleOverride?.let { signInTitle.text = it }
            configuration.subtitleOverride?.let {
                signInSubtitle.text = it
                signInSubtitle.visibility = View.VISIBLE
            }
            configuration.username?.let { userIdEditText.setText(it) }
            // A read-only user name is shown but cannot be edited.
            userIdEditText.isEnabled = !configuration.isUsernameReadOnly
            configuration.signInButtonTextOverride?.let { signInButton.text = it }
            configuration.cancelButtonTextOverride?.let { cancelButton.text = it }
            createAccountButton.visibility =
                if (configuration.displaySignUpOption && !configuration.isCreateAccountHidden) View.VISIBLE else View.GONE
            cancelButton.visibility = if (configuration.displayCancelOption) View.VISIBLE else View.GONE
            // A message passed in the arguments is shown as an error unless ARG_MESSAGE_IS_ERROR
            // is given as false.
            requireArguments().getString(ARG_MESSAGE)?.let { showMessage(it, requireArguments().getBoolean(ARG_MESSAGE_IS_ERROR, true)) }

            signInButton.setOnClickListener { signIn() }
            // Returns true only for Done, so other actions keep their default handling.
            passwordEditText.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) signIn() }
            }
            createAccountButton.setOnClickListener {
                metricsContext.broadcastTap("Create Account")
                endFlow(ACTION_ON_SIGN_UP_REQUESTED)
            }
            cancelButton.setOnClickListener {
                metricsContext.broadcastTap("Cancel")
                endFlow(ACTION_ON_SIGN_IN_CANCEL)
            }
        }
        metricsContext.broadcastScreenLoaded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_SIGN_IN_ATTEMPT, signInAttempt)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun backButtonClicked(backButton: ImageButton?) = endFlow(ACTION_ON_SIGN_IN_BACK_BUTTON)

    /**
     * The keyboard is dismissed first, then the host receives the action as a local broadcast, and
     * only then is the activity asked to finish.
     */
    private fun endFlow(action: String) {
        authorizationClientActivityInteraction.dismissKeyboard()
        authorizationClientActivityInteraction.sendLocalBroadcast(Intent(action))
        authorizationClientActivityInteraction.activityShouldFinish(this)
    }

    private fun signIn() {
        // Only the user ID is trimmed; the password is taken as typed, spaces included.
        val username = binding.userIdEditText.text.toString().trim()
        val password = binding.passwordEditText.text.toString()
        when {
            // Each check shows its message and stops, so no request is sent and the attempt
            // counter does not move.
            username.isEmpty() -> return showMessage(getString(R.string.sign_in_enter_user_id))
            password.isEmpty() -> return showMessage(getString(R.string.sign_in_enter_password))
        }
        metricsContext.broadcastTap("Sign In")
        authorizationClientActivityInteraction.dismissKeyboard()
        // The counter goes up before the key is built, so the first attempt uses
        // "SignInViewModel1" and the next uses "SignInViewModel2", each with a fresh model holding
        // that attempt's credentials.
        signInAttempt++
        val viewModel = ViewModelProvider(
            this,
            SignInViewModelFactory(authorizationClient, username, password, configuration.migrationContext, metricsContext)
        ).get("$SIGN_IN_VIEW_MODEL_KEY$signInAttempt", SignInViewModel::class.java)
        // Observers are tied to the view's lifecycle and are dropped when the view is destroyed.
        viewModel.signInStartedEvent.observe(viewLifecycleOwner) { showProgress(true) }
        // On success the progress stays on while the screen moves on, either to the biometric
        // suggestion when the client asks for one, or to the signed-in step with the result's
        // scopes.
        viewModel.signInCompletedEvent.observe(viewLifecycleOwner) { result ->
            if (authorizationClient.shouldSuggestBiometricAuthInternal()) {
                authorizationClientActivityInteraction.pushFragmentOntoStack(FidoSuggestBiometricFragment.newInstance(), true, false)
            } else {
                CommonUtil.proceedToSignedIn(username, result.scopes, authorizationClientActivityInteraction, this)
            }
        }
        // A required challenge hides the progress and pushes the orchestrator, built from the
        // result's options and the configuration's phone country codes.
        viewModel.signInChallengeRequiredEvent.observe(viewLifecycleOwner) { result ->
            showProgress(false)
            authorizationClientActivityInteraction.pushFragmentOntoStack(challengeOrchestrator(result, configuration), true, false)
        }
        viewModel.signInFailedEvent.observe(viewLifecycleOwner) { error ->
            showProgress(false)
            // Each failure is counted on the client, and the error's own message is shown, or a
            // generic one when it has none.
            authorizationClient.incrementSignInFailureCount()
            showMessage(error.message ?: getString(R.string.unexpected_error_try_again))
        }
        // Starts the request once all four observers are in place.
        viewModel.signIn()
    }

    private fun showProgress(inProgress: Boolean) {
        binding.signInProgressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
        binding.signInButton.isEnabled = !inProgress
        // Starting hides any earlier message; stopping leaves the error text to whatever the
        // caller shows next.
        if (inProgress) binding.signInErrorTextView.visibility = View.GONE
    }

    /** The sign-in help after a failed FIDO sign-in: the account recovery page for [username], in the browser. */
    fun startAccountRecovery(username: String?, migrationContext: MigrationContext?) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(
        authorizationClient.configurationUtil.getAccountRecoveryUrl(offeringId.orEmpty(), username, migrationContext, null, null, null, null, null, false, false, false, null))))

    private fun showMessage(message: String, isError: Boolean = true) {
        binding.signInErrorTextView.text = message
        // The same text view serves both errors and plain messages, and only its color tells them
        // apart.
        binding.signInErrorTextView.setTextColor(if (isError) ERROR_TEXT_COLOR else MESSAGE_TEXT_COLOR)
        binding.signInErrorTextView.visibility = View.VISIBLE
    }

    /**
     * The action strings are the broadcasts endFlow sends to the host.
     */
    companion object {
        const val ARG_USER_NAME = "ARG_USER_NAME"
        const val ARG_MESSAGE = "ARG_SIGN_IN_MESSAGE"
        const val ARG_MESSAGE_IS_ERROR = "ARG_SIGN_IN_MESSAGE_IS_ERROR"
        const val ACTION_ON_SIGN_IN_BACK_BUTTON = "ACTION_ON_SIGN_IN_BACK_BUTTON"
        const val ACTION_ON_SIGN_IN_CANCEL = "ACTION_ON_SIGN_IN_CANCEL"
        const val ACTION_ON_SIGN_UP_REQUESTED = "ACTION_ON_SIGN_UP_REQUESTED"
        private const val SIGN_IN_VIEW_MODEL_KEY = "SignInViewModel"
        private const val STATE_SIGN_IN_ATTEMPT = "STATE_SIGN_IN_ATTEMPT"
        private const val ERROR_TEXT_COLOR = 0xFFD52B1E.toInt()
        private const val MESSAGE_TEXT_COLOR = 0xFF393A3D.toInt()

        /** The challenges a sign-in [result] asks for, run by the orchestrator (both sign-in forms hand them on so). */
        internal fun challengeOrchestrator(result: SignInResult.ChallengeRequired, configuration: SignInConfiguration) =
            SignInChallengeOrchestratorFragment.newInstance(
                SignInChallengeOrchestratorFragment.Config(result.challengeOptions, result.scopes, configuration.defaultPhoneNumberCountryCodes)
            )
    }
}
