/*
 * Shows a welcome-back form that asks the signed-in user to add or update a phone number, email or
 * full name, driven by a parcelable Config. The lazy viewModels factory copies Config into a
 * WelcomeBackDataObject, and an optional fragment-params bundle can override the
 * forced-verification flag. The form is rendered by FormLayout from the view model's form.
 * Continue and skip clicks call the view model, which emits LiveData events that the fragment
 * observes to show or dismiss dialogs, start a one-time-password sub-challenge, move on to
 * post-sign-in tasks, or sign the user out. The view binding is usable only between onViewCreated
 * and onDestroyView.
 */
package com.intuit.spc.authorization.ui.welcomeback

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.iip.common.DialogWrapper
import com.intuit.iip.common.form.FormLayout
import com.intuit.iip.common.util.safePopParentBackStack
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventName
import com.intuit.spc.authorization.databinding.WelcomeBackBinding
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.http.AuthChallenge
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction
import com.intuit.spc.authorization.ui.challenge.AdditionalChallenge
import com.intuit.spc.authorization.ui.challenge.BaseChallengeWithSubChallengesFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.EditBehaviour
import com.intuit.spc.authorization.ui.challenge.onetimepassword.OneTimePasswordChallengeFragment
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData
import com.intuit.spc.authorization.ui.challenge.onetimepassword.sender.ConfirmationSender
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.RecordContactInfoDelegate
import com.intuit.spc.authorization.ui.challenge.onetimepassword.verifier.ConfirmationVerifier
import kotlinx.parcelize.Parcelize
import java.util.Calendar

/**
 * This fragment displays the Welcome Back screen, typically during authentication, to prompt users
 * to provide or update their phone number, email, or full name.
 *
 * It supports optional phone verification.
 * Configuration is managed via [Config], allowing flexible display of required fields and behaviors.
 */
internal class WelcomeBackFragment : BaseChallengeWithSubChallengesFragment<WelcomeBackFragment.Config>() {

    /**
     * Nullable strings default to empty and become empty strings through orEmpty when copied into
     * the data object; userName is the only non-null string. The phone flags also choose the title
     * text in configureTitleAndMessage.
     */
    @Parcelize
    data class Config(
        /**
         * The `isEmailUpdateRequired` flag indicates whether user needs to update his email address or not.
         */
        val isEmailUpdateRequired: Boolean = false,

        /**
         * The `isPhoneNumberRequired` flag indicates whether user needs to update his phone number or not.
         */
        val isPhoneNumberRequired: Boolean = false,

        /**
         * The `isPhoneVerificationRequired` flag determines whether user needs to
         * verify their phone number or not.
         */
        val isPhoneVerificationRequired: Boolean = false,

        /**
         * The `isFullNameVerificationRequired` flag determines whether user needs to
         * verify their full name or not.
         */
        val isFullNameVerificationRequired: Boolean = false,

        /**
         * The `isForcePhoneVerification` flag determines whether user is necessarily required
         * to verify their phone number or not.
         */
        val isForcePhoneVerification: Boolean = false,

        /**
         * The `phoneNumber` param stores the phone number of the user.
         */
        val phoneNumber: String? = "",

        /**
         * The `userName` param stores the username of the user signing in.
         */
        val userName: String = "",

        /**
         * The `email` param stores the email of the user.
         */
        val email: String? = "",

        /**
         * The `firstName` param stores the first name of the user.
         */
        val firstName: String? = "",

        /**
         * The `lastName` param stores the last name of the user.
         */
        val lastName: String? = "",

        /**
         * The `scopes` param stores the scopes of the user.
         */
        val scopes: List<String>? = null,

        /**
         * The `phoneCountriesProvided` param stores the phone countries provided, if any.
         */
        val phoneCountriesProvided: List<String>? = null,
    ) : Parcelable

    /**
     * onViewCreated binds WelcomeBackBinding to initialChallengeView, so that view must come from
     * this layout.
     */
    override val initialChallengeLayout = R.layout.welcome_back

    companion object {

        /**
         * Creates the fragment with the given [Config].
         */
        fun newInstance(fragmentConfig: Config): WelcomeBackFragment =
            WelcomeBackFragment().apply { this.fragmentConfig = fragmentConfig }

        /**
         * Key in the fragment-params bundle; when the bundle exists, its value (false if absent)
         * replaces Config.isForcePhoneVerification in the data object.
         */
        const val ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION =
            "ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION"
    }

    /**
     * Set in onViewCreated and cleared in onDestroyView so the fragment holds no views once they
     * are destroyed.
     */
    private var _viewBinding: WelcomeBackBinding? = null

    /**
     * Throws NullPointerException if read before onViewCreated or after onDestroyView.
     */
    private val viewBinding: WelcomeBackBinding
        get() = _viewBinding!!

    /**
     * Lazy, so requireContext runs only on first use, which must happen while the fragment is
     * attached.
     */
    val dialogWrapper: DialogWrapper by lazy { DialogWrapper(requireContext()) }

    /**
     * MetricsContext for mobile analytics tracking. This helps in identifying
     * the flow in which the event occurred.
     */
    private val metricsContext by lazy { MetricsContext("Update Contact Info", offeringId) }

    /**
     * The factory lambda runs only when a view model must be created, so Config and fragment
     * params are read once per view model lifetime.
     */
    val viewModel: WelcomeBackViewModel by viewModels {

        val validators = authorizationClient.signUpInputValidatorsInternal()

        val passwordTimer = authorizationClient.testingConfiguration.passwordTimerOverride

        val welcomeBackDataObject = WelcomeBackDataObject().apply {
            username = fragmentConfig.userName
            isEmailUpdateRequired = fragmentConfig.isEmailUpdateRequired
            isPhoneUpdateRequired = fragmentConfig.isPhoneNumberRequired
            isPhoneVerificationRequired = fragmentConfig.isPhoneVerificationRequired
            isPhoneVerificationForced = fragmentConfig.isForcePhoneVerification
            isFullNameUpdateRequired = fragmentConfig.isFullNameVerificationRequired
            phoneNumber = fragmentConfig.phoneNumber.orEmpty()
            username = fragmentConfig.userName
            email = fragmentConfig.email.orEmpty()
            firstName = fragmentConfig.firstName.orEmpty()
            lastName = fragmentConfig.lastName.orEmpty()
            scopes = fragmentConfig.scopes
            defaultPhoneList = fragmentConfig.phoneCountriesProvided
        }

        // Params are looked up by this fragment's TAG.
        val fragmentParams = authorizationClient.getFragmentParamsInternal(this.getTAG())

        // When params exist, the forced flag comes only from the bundle, even if Config set it to
        // true; backButtonClicked still reads Config directly.
        fragmentParams?.let {
            welcomeBackDataObject.isPhoneVerificationForced =
                fragmentParams.getBoolean(ARG_WELCOME_BACK_FORCE_PHONE_VERIFICATION, false)
            Logger.getInstance().logInfo("WelcomeBack: forcePhoneVerification is ${welcomeBackDataObject.isPhoneVerificationForced}")
        }

        // The timer override is used only when positive: an override of 60000 gives 60000 ms,
        // while 0 or a negative value falls back to 270000 ms. Full names pass when not blank;
        // email and user id use the sign-up validators.
        WelcomeBackViewModelFactory(
            welcomeBackDataObject,
            metricsContext,
            authorizationClient.httpClientInternal,
            if (passwordTimer > 0) passwordTimer else 270000L,
            { name: String -> name.isNotBlank() },
            validators.emailAddressValidator::isValid,
            validators.userIdValidator::isValid
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding happens after super so the base class has already created initialChallengeView.
        _viewBinding = WelcomeBackBinding.bind(initialChallengeView!!)

        configureTitleAndMessage()
        configureWelcomeBackForm()

        // In test mode the service call is skipped and sign-in proceeds with the fixed username
        // "IAMTEST" and null scopes. Otherwise the activity's focused view loses focus before the
        // view model handles the click.
        InstrumentationCallbacks.setOnClickListenerCalled(viewBinding.wbContinueButton) {
            if (authorizationClient.testingConfiguration.skipRecordContactInfo) {
                Logger.getInstance().logVerbose("Skipping recordContactInfo service call for tests")
                proceedToPostSignInTasks("IAMTEST", null)
            } else {
                val currentFocus = requireActivity().currentFocus
                currentFocus?.clearFocus()
                viewModel.continueButton()
            }
        }

        InstrumentationCallbacks.setOnClickListenerCalled(viewBinding.skipTV) {
            viewModel.skip(triggeredEventSource = "Skip Button")
        }

        // Progress dialogs are not dismissed here; the error and one-time-password observers
        // dismiss them.
        viewModel.showProgressDialog.observe(viewLifecycleOwner) {
            dialogWrapper.showProgressDialog(R.string.updating_info)
        }

        viewModel.showSkipDialog.observe(viewLifecycleOwner) {
            dialogWrapper.showProgressDialog(R.string.skipping_update_info)
        }

        // The progress dialog is dismissed before the cancelable error dialog, whose message comes
        // from the event.
        viewModel.showContinueErrorDialog.observe(viewLifecycleOwner) {
            dialogWrapper.dismissProgressDialog()
            dialogWrapper.showCancelableDialog(
                getString(R.string.welcome_back_error_title),
                it
            )
        }

        // Offers to dismiss, or to skip anyway; skipping proceeds with the username and scopes
        // held in the view model's data object.
        viewModel.showSkipErrorDialog.observe(viewLifecycleOwner) {
            dialogWrapper.dismissProgressDialog()
            dialogWrapper.getDialogBuilder(
                getString(R.string.welcome_back_generic_error_title),
                it
            ).setPositiveButton(R.string.alert_dismiss) { dialog, _ -> dialog.dismiss() }
                .setNegativeButton(R.string.skip) { dialog, _ ->
                    dialog.dismiss()
                    proceedToPostSignInTasks(
                        viewModel.welcomeBackDataObject.username,
                        viewModel.welcomeBackDataObject.scopes
                    )
                }.show()

        }

        // Replaces the progress dialog with an SMS one-time-password sub-challenge sent to the
        // formatted national number. The editor lets the user change the number, using the default
        // phone list and the current time in milliseconds, and records contact info for the
        // username. The secondary label reads "try again later" when verification is forced and
        // "skip" otherwise.
        viewModel.oneTimePassword.observe(viewLifecycleOwner) {
            dialogWrapper.dismissProgressDialog()

            addSubChallengeFragment(
                OneTimePasswordChallengeFragment.newInstance(
                    OneTimePasswordChallengeFragment.Config(
                        ConfirmationSender(
                            it.formattedNationalNumber,
                            BaseMFATransaction.ChallengeType.SMS
                        ),
                        ConfirmationVerifier(),
                        EditBehaviour.ShowEditorDialog(
                            ConfirmationEditorData(
                                it.formattedNationalNumber,
                                it.defaultPhoneList, Calendar.getInstance().time.time
                            ),
                            RecordContactInfoDelegate(it.username)
                        ),
                        if (it.isPhoneVerificationForced) R.string.mfa_try_again_later else R.string.skip
                    )
                )
            )
        }

        // Moves on with the username and scopes carried by the event.
        viewModel.proceedToPostSignIn.observe(viewLifecycleOwner) {
            proceedToPostSignInTasks(it.username, it.scopes)
        }

        // The event payload is ignored; any emission signs the user out.
        viewModel.signUserOut.observe(viewLifecycleOwner) { signUserOut() }
    }


    /**
     * Drops the binding after super so later viewBinding reads fail rather than touch destroyed
     * views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _viewBinding = null
    }

    /**
     * Handles three cases. If email is not required, phone is required and phoneNumber is null or
     * empty, the screen shows the add-phone title and message and hides the info text. If a phone
     * number exists, only the info and message switch to update-phone text and the title is kept.
     * If email is required, the layout's default texts stay.
     */
    private fun configureTitleAndMessage() {
        if (!fragmentConfig.isEmailUpdateRequired &&
            fragmentConfig.isPhoneNumberRequired &&
            fragmentConfig.phoneNumber.isNullOrEmpty()
        ) {
            viewBinding.apply {
                wbTitleTV.setText(R.string.welcome_back_add_phone)
                wbMessageTV.setText(R.string.welcome_back_phone_purpose_description)
                wbInfoTV.visibility = View.GONE
            }
        } else if (!fragmentConfig.isEmailUpdateRequired && fragmentConfig.isPhoneNumberRequired) {
            viewBinding.wbInfoTV.setText(R.string.welcome_back_update_phone)
            viewBinding.wbMessageTV.setText(R.string.welcome_back_update_phone_message)
        }
    }

    /**
     * Adds one full-width, content-height FormLayout; its scroll callback passes the requested y
     * position to the activity interaction.
     */
    private fun configureWelcomeBackForm() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        viewBinding.formContainerLayout.addView(
            FormLayout(
                context = requireContext(),
                formViewModel = viewModel.form
            ) { yPosition ->
                authorizationClientActivityInteraction.scrollToYPosition(yPosition, true)
            }, params
        )
    }

    /**
     * This is called only when forcePhoneVerification is true.
     */
    private fun signUserOut() {
        // The parent back stack is popped before the asynchronous sign-out starts, and the
        // SIGN_OUT metric records the skipped forced verification as its cause.
        Logger.getInstance().logInfo("Tried to skip while forcing verification!")
        safePopParentBackStack()
        authorizationClient._signOutAsyncInternal(requireActivity())
        metricsContext.broadcastApiEvent(
            MetricsEventName.SIGN_OUT,
            mapOf(MetricsAttributeName.EVENT_CAUSE to "Skipped forced verification")
        )
    }

    /**
     * If [Config.isForcePhoneVerification] is true, back button should not work.
     */
    override fun backButtonClicked(fragmentBackButtonImageView: ImageButton?) {
        // Reads Config rather than the data object, so a forced flag set only through fragment
        // params does not block the back button here.
        if (fragmentConfig.isForcePhoneVerification) {
            Logger.getInstance()
                .logInfo("User attempted to go back in WelcomeBack, but forcing verification so cannot allow")
        } else {
            // Back behaves like the skip button, with its own event source label.
            viewModel.skip(triggeredEventSource = "Back Button")
        }
    }

    /**
     * A passed sub-challenge completes the flow with the data object's username and scopes.
     */
    override fun onSubChallengePassed(lastCompletedChallenge: AuthChallenge?) {
        proceedToPostSignInTasks(
            viewModel.welcomeBackDataObject.username,
            viewModel.welcomeBackDataObject.scopes
        )
    }

    /**
     * A failed sub-challenge leaves the flow by popping the parent back stack, without proceeding.
     */
    override fun onSubChallengeFailed() = safePopParentBackStack()

    /**
     * An additional challenge is not shown here; the flow proceeds just as on success.
     */
    override fun onSubChallengeAdditionalChallengeRequired(additionalChallenge: AdditionalChallenge) {
        proceedToPostSignInTasks(
            viewModel.welcomeBackDataObject.username,
            viewModel.welcomeBackDataObject.scopes
        )
    }
}
