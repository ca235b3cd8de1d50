package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.intuit.iip.common.util.SignUpSignInInputServices
import com.intuit.iip.common.validators.ValidatorViewModel
import com.intuit.iip.common.validators.ValidatorViewModelFactory
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.databinding.SignUpBinding
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class SignUpFragment : BaseAuthorizationClientActivityFragment(),
    AlertDialogFragment.OnClickListener,
    View.OnClickListener,
    PhoneInputDelegate,
    SmartLockAccountSelectionHandler,
    ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {

    private var _binding: SignUpBinding? = null

    /**
     * Throws NullPointerException whenever _binding is null, so read it only while it has been
     * set.
     */
    private val binding: SignUpBinding
        get() = _binding!!

    /**
     * The factory runs only on first access, so authorizationClient must be usable by then; the
     * view model is scoped to this fragment.
     */
    private val validatorViewModel: ValidatorViewModel by viewModels {
        ValidatorViewModelFactory(authorizationClient.httpClientInternal)
    }

    private var overrideEmailAutoFillFlag = false

    private var prefilledUserIdOverridden = false

    /**
     * Maps each input field to the row that shows its error message.
     */
    private val editTextFieldErrorRows = HashMap<TypeFacedEditText, LinearLayout>()

    // Resolved once from the device locale when the fragment is created
    private val isTextMessageVerificationSupported: Boolean =
        ConfigurationUtil.getSupportedCountriesForSmsMessaging()
            .contains(Locale.getDefault().country.toUpperCase(Locale.getDefault()))

    private val isVoiceCallVerificationSupported: Boolean =
        ConfigurationUtil.getSupportedCountriesForVoiceCalling()
            .contains(Locale.getDefault().country.toUpperCase(Locale.getDefault()))
            && ConfigurationUtil.getSupportedLocalesForVoiceCalling().contains(Locale.getDefault().toString())

    private val signUpValidator: SignUpSignInInputServices by lazy {
        authorizationClient.signUpInputValidatorsInternal()
    }

    /**
     * Created on first access; requireActivity() throws if the fragment is not attached at that
     * moment.
     */
    private val externalIdentitySSOResource: ExternalIdentitySSOResource by lazy {
        ExternalIdentitySSOResource(
            this,
            authorizationClientActivityInteraction,
            requireActivity()
        )
    }

    private var selectedCountry: Country? = null

    private var countryList: List<Country> = ArrayList()

    private var localeCountry: String? = null

    private var addressCountry: String? = null

    private var postalLength: Int = 5

    private var validEmail: Boolean = false

    private var validConfirmEmail: Boolean = false

    private var validUserId: Boolean = false

    private var validPassword: Boolean = false

    private var validSecurityQuestionAnswer: Boolean = false

    private var validPhone: Boolean = false

    private var validPostal: Boolean = false

    private var skipFidoSuggestionPrompt: Boolean = false

    private var shouldExecuteValidationTasks: Boolean = false

    private var isSecurityQuestionLayoutInitialization: Boolean = true

    private var previousOrientationForEmailField: Int = 0

    /**
     * Readable from outside, but only this fragment can change it.
     */
    var isMarketingConsentShown: Boolean = false
        private set

    var isMarketingConsentConsented: Boolean = false
        private set

    private var isMarketingConsentOptOut: Boolean = false

    private var marketingConsentOptOutMessage: Int = 0

    private var helperTextSize: Int = 0
    private var labelTextColor: Int = 0
    private var inputTextColor: Int = 0
    private var errorTextColor: Int = 0
    private var linkTextColor: Int = 0

    private var credentialsClient: CredentialsClient? = null

    /**
     * Reads offeringId once, on first use; later changes to it are not picked up.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext("Sign Up", authorizationClient.offeringId)
    }
    /**
     * Bundle keys for saving and restoring the per-field validity flags below.
     */
    private val SAVED_VALID_EMAIL = "SAVED_VALID_EMAIL"
    private val SAVED_VALID_CONFIRM_EMAIL = "SAVED_VALID_CONFIRM_EMAIL"
    private val SAVED_VALID_USER_ID = "SAVED_VALID_USER_ID"
    private val SAVED_VALID_PASSWORD = "SAVED_VALID_PASSWORD"
    private val SAVED_VALID_SECURITY_QUESTION_ANSWER = "SAVED_VALID_SECURITY_QUESTION_ANSWER"
    private val SAVED_VALID_PHONE = "SAVED_VALID_PHONE"
    private val SAVED_VALID_POSTAL = "SAVED_VALID_POSTAL"

    private val signUpLearnMoreURL = "https://help.example/questions/1582580-creating-an-account"

    private var signUpMode = SignUpConfiguration.SignUpMode.ACCOUNT_CREATION

    private var signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configureEmailAddressValidator()

        // In the minimal flow every field listed here is removed from the layout (GONE, not
        // INVISIBLE), leaving the phone input as the remaining entry field among them.
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            binding.emailLayout.visibility = View.GONE
            binding.confirmEmailLayout.visibility = View.GONE
            binding.userIdLayout.visibility = View.GONE
            binding.createPasswordView.visibility = View.GONE
            binding.securityQuestionLayout.visibility = View.GONE
            binding.countryLayout.visibility = View.GONE
            binding.postalLayout.visibility = View.GONE
            binding.marketingConsentSwitch.visibility = View.GONE

            // Minimal sign up flow only works with mandatory verification
            binding.phoneInputView.setRequired(true)
            binding.phoneInputView.setVerificationForced(true)

            binding.phoneInputView.setEditTextHint(R.string.sign_up_minimal_phone_hint)
            binding.phoneInputView.setMessagingRateTextResource(R.string.minimal_sign_up_phone_message)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @param config configuration data object for Sign Up
         * @return A new instance of fragment SignUpFragment.
         */
        @JvmStatic
        fun newInstance(config: SignUpConfiguration): SignUpFragment {
            // The configuration travels as the arguments bundle so the system can restore it when
            // it recreates the fragment through the no-argument constructor.
            return SignUpFragment().apply {
                arguments = config.bundle
            }
        }

        const val ARG_SHOW_USER_ID: String = "ARG_SHOW_USER_ID"
        const val ARG_MTL_URL: String = "ARG_MTL_URL"
        const val ARG_MTL_EXT_BROWSER: String = "ARG_MTL_EXT_BROWSER"
        const val ARG_SHOW_CONFIRM_EMAIL_ADDRESS: String = "ARG_SHOW_CONFIRM_EMAIL_ADDRESS"
        const val ARG_USER_ID_READ_ONLY: String = "ARG_USER_ID_READ_ONLY"
        const val ARG_PREFILLED_USER_ID: String = "ARG_PREFILLED_USER_ID"
        const val ARG_HIDE_CONFIRM_PASSWORD: String = "ARG_HIDE_CONFIRM_PASSWORD"
        const val ARG_SHOW_SECURITY_QUESTION: String = "ARG_SHOW_SECURITY_QUESTION"
        const val ARG_REQUIRE_POSTAL: String = "ARG_REQUIRE_POSTAL"
        const val ARG_SHOW_POSTAL: String = "ARG_SHOW_POSTAL"
        const val ARG_REQUIRE_PHONENUMBER: String = "ARG_REQUIRE_PHONENUMBER"
        const val ARG_DISPLAY_CANCEL_OPTION: String = "ARG_SIGNUP_DISPLAY_CANCEL_OPTION"
        /**
         * The key text ends with a space, so writers and readers of the bundle must both use this
         * constant rather than retyping the string.
         */
        const val ARG_SHOW_MARKETING_PREFERENCE_CONSENT: String =
            "ARG_SHOW_MARKETING_PREFERENCE_CONSENT "
        const val ARG_USE_GOOGLE_CREDENTIALS_PICKER: String = "ARG_USE_GOOGLE_CREDENTIALS_PICKER"
        const val ARG_SKIP_FIDO_SUGGESTION_PROMPT: String = "ARG_SKIP_FIDO_SUGGESTION_PROMPT"
        const val ARG_SIGN_UP_MODE = "ARG_SIGN_UP_MODE"
        const val ARG_SIGN_UP_FLOW_TYPE = "ARG_SIGN_UP_FLOW_TYPE"

        const val ARG_SIGNUP_FORCE_PHONE_VERIFICATION = "ARG_SIGNUP_FORCE_PHONE_VERIFICATION"

        const val INTENT_SIGNUP_FRAGMENT_OPTIONS = "INTENT_SIGNUP_FRAGMENT_OPTIONS"

        const val ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE =
            "ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE"
        /**
         * Held in the companion object, so one value is shared by every instance in the process
         * and outlives a recreated fragment.
         */
        private var didPlayAnimation = false
        @JvmField
        var RC_HINT = 1
    }
}
