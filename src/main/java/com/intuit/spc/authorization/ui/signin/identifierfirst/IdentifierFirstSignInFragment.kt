/*
 * Signs in over two pages of one layout, the identifier page and the password page, switched by
 * the page LiveData of a fragment-scoped IdentifierFirstSignInViewModel, which also holds the
 * chosen account across view recreation. continueWithIdentifier sorts the typed text into e-mail,
 * phone or user name, checks phone numbers with libphonenumber, and moves to the password page.
 * signIn then runs a per-attempt SignInViewModel in the same way as SignInFragment and hands any
 * challenges to SignInFragment's shared orchestrator. Back returns from the password page to the
 * identifier page before it ends the flow, and an optional Google button starts sign-in through an
 * external provider.
 */
package com.intuit.spc.authorization.ui.signin.identifierfirst

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.databinding.FragmentIdentifierFirstSignInBinding
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.signin.SignInConfiguration
import com.intuit.spc.authorization.ui.signin.SignInFragment
import com.intuit.spc.authorization.ui.signin.viewmodel.SignInViewModel
import com.intuit.spc.authorization.ui.signup.viewmodel.SignInViewModelFactory
import com.intuit.spc.authorization.util.CommonUtil

/**
 * The sign-in screen that asks for the user's e-mail address, phone number or user ID first
 * ([IdentifierFirstSignInViewModel.Page.IdentifierFirst]), then the password of that one account
 * ([IdentifierFirstSignInViewModel.Page.KnownDevice]), which signs in through [SignInViewModel].
 * Its arguments are a [SignInConfiguration] with isIdentifierFirst set.
 */
class IdentifierFirstSignInFragment : BaseAuthorizationClientActivityFragment() {

    companion object {
        /** The phone number the next identifier-first sign-in puts in its field. */
        private var phoneNumberPrefill: String? = null

        /**
         * Held in the companion, so it applies to whichever instance next reaches onViewCreated,
         * across the whole process.
         */
        fun setPhoneNumberPrefill(phoneNumber: String?) {
            phoneNumberPrefill = phoneNumber
        }

        private const val SIGN_IN_VIEW_MODEL_KEY = "IdentifierFirstSignInViewModel.SignIn"
        private const val SIGN_IN_ATTEMPT_KEY = "IdentifierFirstSignInFragment.SignInAttempt"
    }

    private var _binding: FragmentIdentifierFirstSignInBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to this fragment, so the current page and the account survive view and configuration
     * recreation.
     */
    private val viewModel: IdentifierFirstSignInViewModel by viewModels()
    private val configuration by lazy { SignInConfiguration(requireArguments()) }
    private val metricsContext by lazy { MetricsContext("Identifier First Sign In", offeringId) }
    /**
     * Lazy, and only touched when the Google option is on, so with the option off it is never
     * created.
     */
    private val googleSsoResource by lazy { GoogleSsoResourceFactory(this).invoke() }
    /**
     * Restored from saved state so each new attempt gets an unused view model key even after
     * recreation.
     */
    private var signInAttempt = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentIdentifierFirstSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { signInAttempt = it.getInt(SIGN_IN_ATTEMPT_KEY, signInAttempt) }
        with(binding) {
            (phoneNumberPrefill ?: configuration.username)?.let { identifierEditText.setText(it) }
            // The prefill wins over the configured user name and is cleared right after use, so it
            // fills in one screen only.
            phoneNumberPrefill = null
            identifierEditText.isEnabled = !configuration.isUsernameReadOnly
            continueButton.setOnClickListener { continueWithIdentifier() }
            identifierEditText.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_NEXT).also { if (it) continueWithIdentifier() }
            }
            // Going back to the identifier page keeps the typed identifier, because only the page
            // changes.
            otherAccountButton.setOnClickListener { viewModel.page.value = IdentifierFirstSignInViewModel.Page.IdentifierFirst }
            signInButton.setOnClickListener { signIn() }
            passwordEditText.setOnEditorActionListener { _, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) signIn() }
            }
            createAccountButton.isVisible = configuration.displaySignUpOption && !configuration.isCreateAccountHidden
            createAccountButton.setOnClickListener { endFlow(SignInFragment.ACTION_ON_SIGN_UP_REQUESTED) }
            if (configuration.displaySignInWithGoogleOption) {
                googleSsoLayout.googleSsoLayout.isVisible = true
                googleSsoLayout.googleSsoButton.isVisible = true
                googleSsoLayout.googleSsoButton.setText(R.string.sign_up_with_google)
                googleSsoLayout.googleSsoButton.setOnClickListener {
                    authorizationClient.secureDataInternal.transactionAsync(SetGoogleExternalIdentityProvider)
                    googleSsoResource.signInWithExternalProvider()
                }
            }
        }
        // Only the first creation sets the identifier page; after recreation the saved page stays,
        // and observe redraws it from the current value.
        if (viewModel.page.value == null) viewModel.page.value = IdentifierFirstSignInViewModel.Page.IdentifierFirst
        viewModel.page.observe(viewLifecycleOwner) { page -> showPage(page) }
        metricsContext.broadcastScreenLoaded()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SIGN_IN_ATTEMPT_KEY, signInAttempt)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Unbinds only when the Google option is on, matching the only case in which
        // googleSsoResource is created.
        if (configuration.displaySignInWithGoogleOption) googleSsoResource.unbindCustomTabsService()
    }

    /** Back on the password page goes back to the identifier page; on the identifier page it ends the flow. */
    override fun backButtonClicked(backButton: ImageButton?) {
        // Back from the password page returns to the identifier page; from the identifier page it
        // ends the flow.
        if (viewModel.page.value is IdentifierFirstSignInViewModel.Page.KnownDevice) {
            viewModel.page.value = IdentifierFirstSignInViewModel.Page.IdentifierFirst
        } else {
            endFlow(SignInFragment.ACTION_ON_SIGN_IN_BACK_BUTTON)
        }
    }

    private fun showPage(page: IdentifierFirstSignInViewModel.Page) = with(binding) {
        // Every page change hides the last error.
        errorTextView.isVisible = false
        identifierPage.isVisible = page is IdentifierFirstSignInViewModel.Page.IdentifierFirst
        passwordPage.isVisible = page is IdentifierFirstSignInViewModel.Page.KnownDevice
        if (page is IdentifierFirstSignInViewModel.Page.KnownDevice) {
            accountTextView.text = page.displayName
            // Each arrival on the password page clears the old password and puts focus in the
            // field.
            passwordEditText.text = null
            passwordEditText.requestFocus()
        }
    }

    /** Takes the identifier the user typed, and asks for its password when it is one. */
    private fun continueWithIdentifier() {
        val identifier = binding.identifierEditText.text.toString().trim()
        // "@" is checked first, so any text containing it is an e-mail; text made only of digits
        // and "+-() ." is a phone, for example "(415) 555-0100"; anything with a letter, such as
        // "jdoe1", is a user name. Empty text falls to user name and is rejected below.
        val type = when {
            identifier.contains('@') -> IdentifierType.EMAIL
            identifier.isNotEmpty() && identifier.all { it.isDigit() || it in "+-() ." } -> IdentifierType.PHONE
            else -> IdentifierType.USERNAME
        }
        // Set for every identifier, so it is false for e-mail and user name.
        viewModel.isPhoneValid = type == IdentifierType.PHONE && isValidPhoneNumber(identifier)
        when {
            identifier.isEmpty() -> return showError(getString(R.string.identifier_first_enter_identifier))
            type == IdentifierType.PHONE && !viewModel.isPhoneValid -> return showError(getString(R.string.identifier_first_invalid_phone))
        }
        metricsContext.broadcastTap("Continue")
        val accountIdentifier = AccountIdentifier(identifier, type, true)
        viewModel.accountIdentifier = accountIdentifier
        // The password page shows the identifier exactly as typed, trimmed.
        viewModel.page.value = IdentifierFirstSignInViewModel.Page.KnownDevice(accountIdentifier, identifier)
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean = try {
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        // Parses with the device's country as region, or "US" when none is found, then accepts a
        // number valid in any region, so "4155550100" is read as a US number and "+44..." by its
        // own code. Only NumberParseException is turned into false.
        phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, PhoneInputUtil.getPhoneCountryCode(requireContext()) ?: "US"))
    } catch (e: NumberParseException) {
        false
    }

    private fun signIn() {
        // Without a chosen account nothing happens, not even an error.
        val username = viewModel.accountIdentifier?.identifier ?: return
        val password = binding.passwordEditText.text.toString()
        if (password.isEmpty()) return showError(getString(R.string.sign_in_enter_password))
        metricsContext.broadcastTap("Sign In")
        authorizationClientActivityInteraction.dismissKeyboard()
        // Keys run "IdentifierFirstSignInViewModel.SignIn1", "...SignIn2" and so on, one fresh
        // model per attempt.
        signInAttempt++
        val signInViewModel = ViewModelProvider(
            this,
            SignInViewModelFactory(authorizationClient, username, password, configuration.migrationContext, metricsContext)
        ).get("$SIGN_IN_VIEW_MODEL_KEY$signInAttempt", SignInViewModel::class.java)
        signInViewModel.signInStartedEvent.observe(viewLifecycleOwner) { showProgress(true) }
        signInViewModel.signInCompletedEvent.observe(viewLifecycleOwner) { result ->
            viewModel.passwordChallengeCompleted = true
            CommonUtil.proceedToSignedIn(username, result.scopes, authorizationClientActivityInteraction, this)
        }
        signInViewModel.signInChallengeRequiredEvent.observe(viewLifecycleOwner) { result ->
            showProgress(false)
            // Challenges go to the same orchestrator that SignInFragment builds.
            authorizationClientActivityInteraction.pushFragmentOntoStack(SignInFragment.challengeOrchestrator(result, configuration), true, false)
        }
        signInViewModel.signInFailedEvent.observe(viewLifecycleOwner) { error ->
            showProgress(false)
            // Each failure is counted on the client, and the error's own message is shown, or a
            // generic one when it has none.
            authorizationClient.incrementSignInFailureCount()
            showError(error.message ?: getString(R.string.unexpected_error_try_again))
        }
        // Starts the request once all four observers are attached.
        signInViewModel.signIn()
    }

    private fun showProgress(inProgress: Boolean) {
        binding.progressBar.isVisible = inProgress
        binding.signInButton.isEnabled = !inProgress
        // Starting hides any earlier error; stopping leaves the error to the caller.
        if (inProgress) binding.errorTextView.isVisible = false
    }

    private fun showError(message: String) {
        binding.errorTextView.text = message
        binding.errorTextView.isVisible = true
    }

    /**
     * The keyboard is dismissed, then the host receives the action as a local broadcast, and then
     * the activity is asked to finish.
     */
    private fun endFlow(action: String) {
        authorizationClientActivityInteraction.dismissKeyboard()
        authorizationClientActivityInteraction.sendLocalBroadcast(Intent(action))
        authorizationClientActivityInteraction.activityShouldFinish(this)
    }
}
