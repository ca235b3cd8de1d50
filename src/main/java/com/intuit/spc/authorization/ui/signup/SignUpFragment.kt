/*
 * Drives the sign-up and account-update form. onCreate reads the options that control the flow
 * from the fragment arguments, onCreateView inflates and styles the form and wires each field
 * through configureFragmentView, and onViewCreated hides everything except phone input when the
 * minimal flow is chosen. Each field keeps a valid* flag that its text watchers, focus-out
 * handlers and IME actions recompute. On submit, validateAllFields refreshes every flag and
 * getFirstFieldWithError picks the first failing field in screen order; with none failing,
 * createAccount or updateAccount packs a SignUpDataObject for the background task fragment.
 * Network checks run only while shouldExecuteValidationTasks is true, which onResume sets and
 * onPause, submission and navigation clear.
 */
package com.intuit.spc.authorization.ui.signup

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.browser.customtabs.CustomTabsCallback
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.HintRequest
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.filterNotNull
import com.intuit.iip.common.hideKeyboard
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.common.util.CountryUtil
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.iip.common.util.SignUpSignInInputServices
import com.intuit.iip.common.util.extensions.disableRotation
import com.intuit.iip.common.util.extensions.currentOrientation
import com.intuit.iip.common.util.extensions.reEnableRotation
import com.intuit.iip.common.util.getListOfSecurityQuestionMetaData
import com.intuit.iip.common.validators.ValidatorViewModel
import com.intuit.iip.common.validators.ValidatorViewModelFactory
import com.intuit.spc.authorization.AuthorizationClientActivity
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.MetricsContext
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.analytics.putExtraData
import com.intuit.spc.authorization.biometric.isBiometricAuthSupported
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.spc.authorization.custom.widget.TypeFacedTextView
import com.intuit.spc.authorization.databinding.SignUpBinding
import com.intuit.spc.authorization.handshake.CheckUsernameAvailabilityCompletionHandler
import com.intuit.spc.authorization.handshake.SignOutCompletionHandler
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.configuration.ConfigurationUtil
import com.intuit.spc.authorization.handshake.internal.configuration.doesRegionRequireMarketingConsent
import com.intuit.spc.authorization.handshake.internal.configuration.getDefaultConsentStateForRegion
import com.intuit.spc.authorization.handshake.internal.configuration.isRegionOptOut
import com.intuit.spc.authorization.handshake.internal.exception.NetworkCommunicationException
import com.intuit.spc.authorization.handshake.internal.transactions.validateemail.EmailStatusType
import com.intuit.spc.authorization.handshake.internal.http.services.AccountsService
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditFieldType
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState
import com.intuit.spc.authorization.ui.Country
import com.intuit.spc.authorization.ui.CountryAdapter
import com.intuit.spc.authorization.ui.OneIntuitAnimationView
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.common.view.BaseInputView
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpFlowType
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpMode
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Implements the phone, password, alert and external sign-in callback interfaces, so the embedded
 * views and the hosting activity call back into this fragment. The activity also routes the
 * credential picker's selection here once showSignInHintIfPossible registers this fragment as the
 * selection handler.
 */
class SignUpFragment : BaseAuthorizationClientActivityFragment(),
    AlertDialogFragment.OnClickListener,
    View.OnClickListener,
    PhoneInputDelegate,
    SmartLockAccountSelectionHandler,
    ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {

    /**
     * Backing field for the view binding. It is non-null only from onCreateView until
     * onDestroyView sets it back to null.
     */
    private var _binding: SignUpBinding? = null

    /**
     * Non-null accessor that throws if read before onCreateView or after onDestroyView. For this
     * reason onDestroyView clears the focus listeners that read it.
     */
    private val binding: SignUpBinding
        get() = _binding!!

    /**
     * Scoped to this fragment by viewModels and built by the factory from the client's internal
     * HTTP client. Its emailValidateResultLiveEvent feeds the observer set up in
     * configureEmailAddressValidator, so every server email check reports back through that
     * observer.
     */
    private val validatorViewModel: ValidatorViewModel by viewModels {
        ValidatorViewModelFactory(authorizationClient.httpClientInternal)
    }

    /**
     * Set when the credential picker fills the email and cleared whenever the email field gains
     * focus. While it is set, the email focus-out metric reports the value as autofilled even if
     * the widget itself did not flag it.
     */
    private var overrideEmailAutoFillFlag = false

    /**
     * Becomes true once the user leaves the email or user ID field with text that differs from
     * ARG_PREFILLED_USER_ID. From then on prefillUserIdIfApplicable no longer overwrites the
     * field, including when reEnableEffectiveUserIdFieldIfNeeded reconfigures it.
     */
    private var prefilledUserIdOverridden = false

    /**
     * Maps a field to the message row inflated under it. getEditTextFieldErrorRow creates and
     * caches rows here, and removeEditTextFieldErrorRow drops an entry when it takes the row out
     * of the layout, so a later call inflates a fresh one.
     */
    private val editTextFieldErrorRows = HashMap<TypeFacedEditText, LinearLayout>()

    // Resolved once from the device locale when the fragment is created
    private val isTextMessageVerificationSupported: Boolean =
        ConfigurationUtil.getSupportedCountriesForSmsMessaging()
            .contains(Locale.getDefault().country.uppercase(Locale.getDefault()))

    /**
     * Both conditions must hold: the upper-cased device country must be in the voice-call country
     * list, and the full locale string, such as en_US, must be in the voice-call locale list.
     * Together with the SMS flag it only feeds the PHONE_VERIFICATION_SUPPORTED screen metric.
     */
    private val isVoiceCallVerificationSupported: Boolean =
        ConfigurationUtil.getSupportedCountriesForVoiceCalling()
            .contains(Locale.getDefault().country.uppercase(Locale.getDefault()))
            && ConfigurationUtil.getSupportedLocalesForVoiceCalling().contains(Locale.getDefault().toString())

    /**
     * Built on first use from the client's validators. validateUserId and validateEmail run their
     * own cheap checks first and leave the final decision to it.
     */
    private val signUpValidator: SignUpSignInInputServices by lazy {
        authorizationClient.signUpInputValidatorsInternal()
    }

    /**
     * Lazy because it needs the activity at construction. onDestroy touches it to unbind the
     * custom tabs service, which creates it at that moment if it was never used.
     */
    private val externalIdentitySSOResource: ExternalIdentitySSOResource by lazy {
        ExternalIdentitySSOResource(
            this,
            authorizationClientActivityInteraction,
            requireActivity()
        )
    }

    /**
     * Null until the country spinner reports a selection. createAccount only sends a country when
     * it is set, so a screen without the spinner never sends one.
     */
    private var selectedCountry: Country? = null

    /**
     * Filled once from the country file filtered by ARG_COUNTRIES_LIST_PROVIDED. Because it is a
     * fragment field it outlives view recreation, which is why configureCountrySpinner only fills
     * it while it is empty.
     */
    private var countryList: MutableList<Country> = ArrayList()

    /**
     * Country of the app's current locale, set first thing in onCreate. It picks the consent
     * message, drives the region consent rules and is sent with the user's consent choice.
     */
    private lateinit var localeCountry: String

    /**
     * ISO2 code that decides the postal rules. It is seeded from the phone country code and then
     * replaced by the spinner selection, upper-cased. Only US and CA show a postal field at all.
     */
    private var addressCountry: String? = null

    /**
     * Maximum postal length used by the length filter. displayPostalFieldIfNeeded sets it to 5 for
     * US and 6 for CA; other countries keep the last value.
     */
    private var postalLength: Int = 5

    /**
     * Track whether each field's validation criteria have been met, as opposed to
     * the inline validations that happen field by field.
     */
    private var validEmail: Boolean = false

    /**
     * True only when validEmail holds and the trimmed confirmation equals the email ignoring case.
     */
    private var validConfirmEmail: Boolean = false

    /**
     * Set by validateUserId and cleared again when the availability check reports the name as
     * taken.
     */
    private var validUserId: Boolean = false

    /**
     * Mirrors the create-password view, which reports each result through onPasswordChanged.
     */
    private var validPassword: Boolean = false

    private var validSecurityQuestionAnswer: Boolean = false

    /**
     * Updated by phoneNumberChanged and, after recreation, taken back from the phone view once
     * restoreSavedInstanceState has pushed the saved value into it.
     */
    private var validPhone: Boolean = false

    /**
     * Recomputed by validatePostal against the current addressCountry, so changing the country can
     * flip it without the text changing.
     */
    private var validPostal: Boolean = false

    /**
     * Read from the arguments in onCreate and only forwarded in the bundle built by updateAccount.
     */
    private var skipFidoSuggestionPrompt: Boolean = false

    /**
     * Gate for network validation. It is false until onResume and is cleared by onPause,
     * createAccount, updateAccount and every navigation path, so username and server email checks
     * start only while the screen is in front and no submission is running.
     */
    private var shouldExecuteValidationTasks: Boolean = false

    /**
     * Lets the security question spinner skip the metric for the selection it fires while being
     * set up. The first onItemSelected call clears it, and later selections report a focus-out
     * metric.
     */
    private var isSecurityQuestionLayoutInitialization: Boolean = true

    /**
     * Orientation seen when the email field last gained focus or when the fragment resumed. The
     * hint picker opens only if the orientation still matches, so focus restored after a rotation
     * does not reopen it.
     */
    private var previousOrientationForEmailField: Int = 0

    /**
     * Public but read-only from outside. configureMarketingConsent decides it,
     * initMarketingConsentSwitch shows or hides the switch from it, and createAccount sends the
     * consent fields only when it is true.
     */
    var isMarketingConsentShown: Boolean = false
        private set

    /**
     * Current state of the consent switch. It is seeded from the region default in
     * configureMarketingConsent and then follows the switch listener.
     */
    var isMarketingConsentConsented: Boolean = false
        private set

    /**
     * When true the switch shows marketingConsentOptOutMessage instead of the plain consent
     * message.
     */
    private var isMarketingConsentOptOut: Boolean = false

    /**
     * String resource chosen in onCreate: a France-specific message for FR, otherwise the generic
     * opt-out message. It is only used when the region is opt-out.
     */
    private var marketingConsentOptOutMessage: Int = 0

    /**
     * Colors and sizes resolved in onCreateView and reused later by focus listeners, check-mark
     * updates and the license link. They are zero until onCreateView runs.
     */
    private var helperTextSize: Int = 0
    private var labelTextColor: Int = 0
    private var inputTextColor: Int = 0
    private var errorTextColor: Int = 0
    private var linkTextColor: Int = 0

    /**
     * Created only when ARG_USE_GOOGLE_CREDENTIALS_PICKER is true, which is the default whenever a
     * bundle exists. While it is null the hint picker is never shown.
     */
    private var credentialsClient: CredentialsClient? = null

    /**
     * Lazy because it reads the offering id from the client. The screen-loaded, tap and focus-out
     * metrics of this screen go through it.
     */
    private val metricsContext: MetricsContext by lazy {
        MetricsContext("Sign Up", authorizationClient.offeringId)
    }
    /**
     * Keys for the valid* flags. onSaveInstanceState writes them and restoreSavedInstanceState
     * reads them back in onCreateView.
     */
    private val SAVED_VALID_EMAIL = "SAVED_VALID_EMAIL"
    private val SAVED_VALID_CONFIRM_EMAIL = "SAVED_VALID_CONFIRM_EMAIL"
    private val SAVED_VALID_USER_ID = "SAVED_VALID_USER_ID"
    private val SAVED_VALID_PASSWORD = "SAVED_VALID_PASSWORD"
    private val SAVED_VALID_SECURITY_QUESTION_ANSWER = "SAVED_VALID_SECURITY_QUESTION_ANSWER"
    private val SAVED_VALID_PHONE = "SAVED_VALID_PHONE"
    private val SAVED_VALID_POSTAL = "SAVED_VALID_POSTAL"

    /**
     * Target of the learn-more link in both the minimal and the regular subtitle.
     */
    private val signUpLearnMoreURL = "https://help.example/questions/1582580-creating-an-account"

    /**
     * Defaults used when the arguments carry no mode or flow type. onCreate overwrites them from
     * the bundle before any view is configured.
     */
    private var signUpMode = SignUpConfiguration.SignUpMode.ACCOUNT_CREATION

    private var signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

    /**
     * Runs after onCreateView has already configured every field, so the minimal-flow branch
     * overrides that setup. It hides every section except phone input and replaces the required
     * and forced settings that configurePhoneInputView applied from the arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The observer is attached here each time the view is created, so server email results
        // update the email field's mark and message row.
        configureEmailAddressValidator()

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

            // Replaces the regular hint and rate text with the minimal-flow wording.
            binding.phoneInputView.setEditTextHint(R.string.sign_up_minimal_phone_hint)
            binding.phoneInputView.setMessagingRateTextResource(R.string.minimal_sign_up_phone_message)
        }
    }

    /**
     * Reads every argument that shapes the flow before onCreateView runs, because
     * configureFragmentView branches on signUpMode and signUpFlowType. It also sends the
     * screen-loaded metric, but only on first creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Delegate property; it is used only for its testing configuration and for the metrics
        // extra data.
        val authClient by defaultAuthClient()

        localeCountry = CommonUtil.getCurrentLocale(requireContext()).country
        // FR gets its own opt-out wording and every other country the generic one.
        // initMarketingConsentSwitch uses the choice only when the region is opt-out.
        if (localeCountry.equals("FR", ignoreCase = true)) {
            marketingConsentOptOutMessage = R.string.marketing_consent_message_france
        } else {
            marketingConsentOptOutMessage = R.string.marketing_consent_message_opt_out
        }

        val isPhoneVerificationSupported =
            isTextMessageVerificationSupported || isVoiceCallVerificationSupported

        // A missing key reads as true, so the picker client is created unless it is explicitly
        // disabled. Without arguments it stays null.
        if (hasRequiredBundle() && requireArguments().getBoolean("ARG_USE_GOOGLE_CREDENTIALS_PICKER", true)) {
            credentialsClient = Credentials.getClient(requireActivity())
        }

        // Mode and flow type are stored as Serializable enums. A missing value keeps the field's
        // default.
        if (hasRequiredBundle() && requireArguments().getSerializable("ARG_SIGN_UP_MODE") != null) {
            signUpMode = requireArguments().getSerializable("ARG_SIGN_UP_MODE") as SignUpConfiguration.SignUpMode
        }

        if (hasRequiredBundle()) {
            // Read only when a bundle exists; a missing key means false.
            skipFidoSuggestionPrompt = requireArguments().getBoolean("ARG_SKIP_FIDO_SUGGESTION_PROMPT", false)
        }

        if (hasRequiredBundle() && requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") != null) {
            signUpFlowType = requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType
        }

        // Reset sign up flow type if FIDO Biometric support is required but not supported
        if (authClient.testingConfiguration.requireFidoBiometricForMinimalSignUp &&
            signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL &&
            !requireContext().isBiometricAuthSupported()
        ) {
            signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL
            // The downgrade is written back into the arguments, so later readers of
            // ARG_SIGN_UP_FLOW_TYPE agree with the field: isMigrationMode, createAccount's
            // flowType and navigateToClassicSignUp.
            requireArguments().putSerializable("ARG_SIGN_UP_FLOW_TYPE", signUpFlowType)
        }

        // Skipped when restoring from saved state, so a recreation after rotation does not report
        // the screen load again. isMarketingConsentShownForMetrics recomputes the consent decision
        // because configureMarketingConsent has not run yet at this point.
        if (savedInstanceState == null) {
            val screenAdditionalData =  mapOf(
                MetricsAttributeName.MARKETING_CONSENT_PREFERENCE_SHOWN to
                        isMarketingConsentShownForMetrics().toString(),
                MetricsAttributeName.MARKETING_CONSENT_PREFERENCE_COUNTRY to localeCountry,
                MetricsAttributeName.MINIMAL to
                        (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL).toString(),
                MetricsAttributeName.BIOMETRIC_AUTH_AVAILABLE to
                        requireContext().isBiometricAuthSupported().toString(),
                MetricsAttributeName.PHONE_VERIFICATION_SUPPORTED to isPhoneVerificationSupported.toString()
            )

            // The client's putExtraData extension fills this map, which is sent alongside the
            // screen attributes.
            val extraData = LinkedHashMap<String, String>()
            authClient.putExtraData(extraData)

            metricsContext.broadcastScreenLoaded(screenAdditionalData, extraData)
        }
    }

    /**
     * Focus listeners are removed before the binding is dropped, so focus changes during teardown
     * do not reach handlers that read binding. super runs first while _binding is still set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding.userIdEditText.onFocusChangeListener = null
        binding.emailEditText.onFocusChangeListener = null
        binding.confirmEmailEditText.onFocusChangeListener = null
        binding.postalEditText.onFocusChangeListener = null
        binding.securityAnswerEditText.onFocusChangeListener = null
        _binding = null
    }

    /**
     * Unbinds the custom tabs service that configureSignUpWithGoogleButton may have warmed up.
     */
    override fun onDestroy() {
        externalIdentitySSOResource.unbindCustomTabsService()

        super.onDestroy()
    }

    /**
     * Inflates the layout, restores the saved valid* flags, styles every label, input and button
     * from color and integer resources, and then wires all fields through configureFragmentView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = SignUpBinding.inflate(inflater, container, false)
        val rootView = binding.root
        // Without arguments the fragment returns no view at all. The binding has already been
        // inflated and stays set until onDestroyView.
        if (!hasRequiredBundle()) {
            Logger.getInstance().logError("Failed to get required bundle in SignUpFragment\$onCreateView()")
            return null
        }
        // Restoring here, right after inflation, lets the phone view take its saved validity.
        // onResume later reads the restored flags to redraw the check marks.
        if (savedInstanceState != null) {
            restoreSavedInstanceState(savedInstanceState)
        }
        updateMarginForBackButton(binding.wrapper)
        // The password view gets this fragment as its delegate so it can report onPasswordChanged
        // and read getUserId and isEmailUserId.
        with (binding.createPasswordView) {
            setCreatePasswordDelegate(this@SignUpFragment)
            setOfferingId(this@SignUpFragment.offeringId)
            // Hidden confirm password defaults to false, both when the key is missing and when
            // there are no arguments.
            setHiddenConfirmPassword(this@SignUpFragment.isHiddenConfirmPassword())
            setScreenId("Sign Up")
        }

        // The verification switch lives inside the phone input view. It is looked up by id so it
        // can be styled like the other labels.
        val mSwitch = binding.phoneInputView.findViewById<View>(R.id.verify_Switch) as Switch
        errorTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.password_error)
        labelTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.label_color)
        val helperTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.helper_color)
        inputTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.input_color)
        // Sizes come from integer resources and are applied with setTextSize(float), which treats
        // them as scaled pixels.
        helperTextSize = resources.getInteger(R.integer.helper_text_size)
        val inputTextSize = resources.getInteger(R.integer.input_text_size)
        val backgroundColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.view_background_color)
        val cardTitleColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.title_color)
        val cardTitleTextSize = resources.getInteger(R.integer.title_text_size)
        val cardSubtitleColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.subtitle_color)
        val cardSubtitleTextSize = resources.getInteger(R.integer.subtitle_text_size)
        val cardPrivacyPolicyColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.body_color)
        val linkTextSize = resources.getInteger(R.integer.link_text_size)
        val buttonTextSize = resources.getInteger(R.integer.button_text_size)
        linkTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.link_color)
        val primaryButtonTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.primary_button_text_color)
        val secondaryButtonTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.secondary_button_text_color)

        //set initial values for colors and text sizes
        rootView.setBackgroundColor(backgroundColor)

        binding.cardTitleTV.setTextColor(cardTitleColor)
        binding.cardTitleTV.setTextSize(cardTitleTextSize.toFloat())
        binding.cardSubtitleTV.setTextColor(cardSubtitleColor)
        binding.cardSubtitleTV.setTextSize(cardSubtitleTextSize.toFloat())

        binding.emailTV.setTextColor(labelTextColor)
        binding.emailEditText.setTextColor(inputTextColor)
        binding.emailEditText.setHintTextColor(helperTextColor)
        binding.emailTV.setTextSize(helperTextSize.toFloat())
        binding.emailEditText.setTextSize(inputTextSize.toFloat())
        binding.confirmEmailTV.setTextColor(labelTextColor)
        binding.confirmEmailEditText.setTextColor(inputTextColor)
        binding.confirmEmailEditText.setHintTextColor(helperTextColor)
        binding.confirmEmailTV.setTextSize(helperTextSize.toFloat())
        binding.confirmEmailEditText.setTextSize(inputTextSize.toFloat())
        binding.userIdTV.setTextColor(labelTextColor)
        binding.userIdEditText.setTextColor(inputTextColor)
        binding.userIdEditText.setHintTextColor(helperTextColor)
        binding.userIdTV.setTextSize(helperTextSize.toFloat())
        binding.userIdEditText.setTextSize(inputTextSize.toFloat())

        binding.securityQuestionTV.setTextColor(labelTextColor)
        binding.securityQuestionTV.setTextSize(helperTextSize.toFloat())
        binding.securityAnswerTV.setTextColor(labelTextColor)
        binding.securityAnswerTV.setTextSize(helperTextSize.toFloat())
        binding.securityAnswerEditText.setTextColor(inputTextColor)
        binding.securityAnswerEditText.setHintTextColor(helperTextColor)
        binding.securityAnswerEditText.setTextSize(inputTextSize.toFloat())
        binding.countryTV.setTextColor(labelTextColor)
        binding.countryTV.setTextSize(helperTextSize.toFloat())
        binding.postalTV.setTextColor(labelTextColor)
        binding.postalTV.setTextSize(helperTextSize.toFloat())
        binding.postalEditText.setTextColor(inputTextColor)
        binding.postalEditText.setHintTextColor(helperTextColor)
        binding.postalEditText.setTextSize(inputTextSize.toFloat())

        binding.cancelButton.setTextColor(secondaryButtonTextColor)
        binding.cancelButton.setTextSize(buttonTextSize.toFloat())
        binding.signUpButton.setTextColor(primaryButtonTextColor)
        binding.signUpButton.setTextSize(buttonTextSize.toFloat())

        binding.alreadyHaveAccountTV.setTextColor(cardPrivacyPolicyColor)
        binding.alreadyHaveAccountTV.setTextSize(linkTextSize.toFloat())
        binding.signInTV.setTextSize(linkTextSize.toFloat())
        mSwitch.setTextColor(labelTextColor)
        mSwitch.setTextSize(helperTextSize.toFloat())
        binding.marketingConsentSwitch.setTextColor(labelTextColor)
        binding.marketingConsentSwitch.setTextSize(helperTextSize.toFloat())

        val textStyle = ContextCompat.getColorStateList(requireActivity().applicationContext, R.color.link_text_style)
        // Fall back to the link color when the style has no pressed-state color
        val isLinkTextColorSet = (textStyle?.getColorForState(intArrayOf(android.R.attr.state_pressed), -1) ?: -1) != -1

        // getColorForState returns the supplied default of -1 when the pressed state is absent,
        // and a missing state list also yields -1. In both cases the sign-in text gets the plain
        // link color.
        if (!isLinkTextColorSet) {
            binding.signInTV.setTextColor(linkTextColor)
        }

        // Field wiring comes last, after the colors it reuses have been resolved.
        configureFragmentView()

        return rootView
    }

    /**
     * Maps each server email status to the email field. VALID shows the pass mark. WARNING and
     * ERROR show the suggested address with its button when the server sent a non-empty one, and
     * otherwise a fixed warning message; both are drawn in the warning style. UNKNOWN resets the
     * field to its default look.
     */
    private fun configureEmailAddressValidator() {
        // Observed with the fragment as lifecycle owner. LiveData delivers results on the main
        // thread, where binding is read.
        validatorViewModel.emailValidateResultLiveEvent.observe(this, object : Observer<AccountsService.ValidateEmailResult> {
            override fun onChanged(result: AccountsService.ValidateEmailResult) {
                when (result.statusType) {
                    EmailStatusType.VALID -> {
                        /**
                         * Server validation succeeded, mark the email field as passed
                         */
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
                    }
                    EmailStatusType.WARNING -> {
                        // Example: a WARNING carrying a suggested address shows the formatted
                        // suggestion and a button that copies it into the field. A WARNING without
                        // one shows warning_double_check_email_address instead.
                        if (result.suggestedEmail != null && result.suggestedEmail.isNotEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(binding.emailEditText, result.suggestedEmail)
                        } else {
                            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_double_check_email_address)
                        }
                    }

                    EmailStatusType.ERROR -> {
                        if (result.suggestedEmail != null && result.suggestedEmail.isNotEmpty()) {
                            setEditTextFieldWarningRowDisplayStateWithDynamicString(binding.emailEditText, result.suggestedEmail)
                        } else {
                            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.WARNING, R.string.warning_invalid_email_address_format)
                        }
                    }

                    EmailStatusType.UNKNOWN -> {
                        /**
                         * reset view to default state
                         */
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                }
            }

        })
    }

    /**
     * Opens the credential hint picker for email addresses when the email field is empty and a
     * credentials client exists. Rotation is locked while the picker is up, and the activity is
     * told to route the chosen account to autofillAccountInfo.
     */
    private fun showSignInHintIfPossible() {
        /**
         * Only show hints if we don't already have text in the email field.
         */
        if (binding.emailEditText.hasText()) {
            return
        }

        // Asks for email identifiers from the listed account providers, with a cancel button and
        // the sign-in prompt.
        val hintRequest = HintRequest.Builder()
                .setHintPickerConfig(CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .setPrompt(CredentialPickerConfig.Prompt.SIGN_IN)
                        .build())
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes("https://accounts.google.com",
                        "https://login.yahoo.com",
                        "https://login.live.com")
                .build()

        // Null when credentialsClient is null, in which case nothing happens.
        val intent: PendingIntent? = credentialsClient?.getHintPickerIntent(hintRequest)

        if (intent != null) {
            try {
                // Rotation is disabled before launching so the screen is not recreated while the
                // picker is open. The failure branch below re-enables it.
                requireActivity().disableRotation()
                // The result is delivered to the activity under RC_HINT.
                requireActivity().startIntentSenderForResult(intent.intentSender, RC_HINT, null, 0, 0, 0)
                // This cast requires the host interaction to be an AuthorizationClientActivity;
                // the selection handler is registered only after the picker has launched.
                val authorizationClientActivity = authorizationClientActivityInteraction as AuthorizationClientActivity
                authorizationClientActivity.setSmartLockAccountSelectionHandler(this)
            } catch (e: IntentSender.SendIntentException) {
                requireActivity().reEnableRotation()
                Logger.getInstance().logWarn("Could not start hint picker Intent")
            }
        }
    }

    /**
     * Override for SmartLockAccountSelectionHandler.  This gets called when a SmartLock email is
     * selected by the user.  Fills in the email address and moves the focus away from its edit text.
     * @param credential Credential from SmartLock containing user's email address
     */
    override fun autofillAccountInfo(credential: Credential) {
        // Ignored when the credential id is null or empty.
        if (CommonUtil.notNullOrEmpty(credential.id)) {
            binding.confirmEmailLayout.visibility = View.GONE  // hide confirm email EditText
            binding.emailEditText.setText(credential.id)

            overrideEmailAutoFillFlag = true
            // After autofilling the email address, move the focus to the next EditText
            binding.emailEditText.focusSearch(View.FOCUS_DOWN).let {
                // A text field below takes focus; otherwise focus is cleared. Either way the email
                // field loses focus, so its focus-out handler validates the filled address.
                if (it is TextView) {
                    it.requestFocus()
                } else {
                    binding.emailEditText.clearFocus()
                }
            }
        }
    }

    /**
     * Only logs the result code; no state changes.
     */
    override fun onAccountPickerDismiss(resultCode: Int) {
        Logger.getInstance().logDebug("resultCode=$resultCode")
    }

    /**
     * Reads the same keys that onSaveInstanceState wrote; a missing key reads as false. The phone
     * flag is pushed into the phone view first, and validPhone is then read back from it.
     */
    private fun restoreSavedInstanceState(savedInstanceState: Bundle) {
        validEmail = savedInstanceState.getBoolean(SAVED_VALID_EMAIL)
        validConfirmEmail = savedInstanceState.getBoolean(SAVED_VALID_CONFIRM_EMAIL)
        validUserId = savedInstanceState.getBoolean(SAVED_VALID_USER_ID)
        validPassword = savedInstanceState.getBoolean(SAVED_VALID_PASSWORD)
        validSecurityQuestionAnswer = savedInstanceState.getBoolean(SAVED_VALID_SECURITY_QUESTION_ANSWER)
        binding.phoneInputView.setPhoneValid(savedInstanceState.getBoolean(SAVED_VALID_PHONE))
        validPhone = binding.phoneInputView.isValid()
        validPostal = savedInstanceState.getBoolean(SAVED_VALID_POSTAL)
    }

    /**
     * Runs the local email check on the current text, redraws marks from the restored flags for
     * fields that have text, and may re-show the confirm email row. Only after that does it
     * re-enable network validation, so these redraws start no server request.
     */
    override fun onResume() {
        super.onResume()
        /**
         * Remember the current orientation for the email field.
         */
        previousOrientationForEmailField = requireActivity().currentOrientation
        // validateEmail is local only. It updates validEmail and may reveal the confirm email row.
        if (binding.emailEditText.text != null) {
            validateEmail(binding.emailEditText.text.toString())
        }
        restoreViewStateOnResume(binding.confirmEmailEditText, binding.confirmEmailTV, validConfirmEmail)
        restoreViewStateOnResume(binding.userIdEditText, binding.userIdTV, validUserId)
        restoreViewStateOnResume(binding.securityAnswerEditText, binding.securityAnswerTV, validSecurityQuestionAnswer)
        restoreViewStateOnResume(binding.postalEditText, binding.postalTV, validPostal)
        restoreConfirmationFieldViewStateOnResume()
        enableInlineValidationAsyncRequests()
        Logger.getInstance().logVerbose("onResume() SignUpFragment - re-enabled async calls")
    }

    /**
     * Writes each valid* flag before handing off to super. restoreSavedInstanceState reads them
     * back in onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVED_VALID_EMAIL, validEmail)
        outState.putBoolean(SAVED_VALID_CONFIRM_EMAIL, validConfirmEmail)
        outState.putBoolean(SAVED_VALID_USER_ID, validUserId)
        outState.putBoolean(SAVED_VALID_PASSWORD, validPassword)
        outState.putBoolean(SAVED_VALID_SECURITY_QUESTION_ANSWER, validSecurityQuestionAnswer)
        outState.putBoolean(SAVED_VALID_PHONE, validPhone)
        outState.putBoolean(SAVED_VALID_POSTAL, validPostal)
        super.onSaveInstanceState(outState)
    }

    /**
     * Stops network validation while the fragment is not in front; onResume turns it back on.
     */
    override fun onPause() {
        super.onPause()
        cancelValidationAsyncTasks()
        Logger.getInstance().logVerbose("onPause() SignUpFragment - canceled async validation calls")
    }

    /**
     * Fields without text are left as they are. For a non-empty field the floating label is shown
     * and the mark is drawn from the flag: true gives PASSED, false gives ERROR. Only the mark is
     * drawn here, not the message row.
     */
    private fun restoreViewStateOnResume(editTextField: TypeFacedEditText, alternateTextView: TextView, hasValidValue: Boolean) {
        val text = editTextField.text
        if (text != null && text.isNotEmpty()) {
            alternateTextView.visibility = View.VISIBLE // show floating label only
            if (hasValidValue) {
                // positive/PASSED
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.PASSED)
            } else {
                // red state
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.ERROR)
            }
        }
    }

    /**
     * Re-shows the confirm email row only when the user typed the email, the confirmation already
     * has text and the configuration allows a confirm field.
     */
    private fun restoreConfirmationFieldViewStateOnResume() {
        if (binding.emailEditText.isTextChangedByUser) {
            if (binding.confirmEmailEditText.hasText() && shouldShowConfirmEmailAddress()) {
                binding.confirmEmailLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Applies the check mark for the given state to a non-password field
     */
    private fun applyCheckMarkToTextField(editTextField: TypeFacedEditText?, state: EditTextFieldErrorDisplayState) {
        // Null is rejected with IllegalArgumentException after logging. Otherwise the shared
        // helper draws the mark using this fragment's input and error colors.
        if (editTextField == null) {
            Logger.getInstance().logError("editTextField must not be null")
            throw IllegalArgumentException("editTextField must not be null")
        }

        BaseInputView.applyCheckMarkToNonPasswordField(editTextField, state, inputTextColor, errorTextColor)
    }

    /**
     * Order matters. configureLogo sets the title's visibility before configureTitleFields sets
     * its text, and the minimal subtitle may make the title visible again. Each configure method
     * returns early or hides its section when the flow or the arguments do not call for it.
     */
    private fun configureFragmentView() {
        configureLogo()
        configureTitleFields()
        configureUserIdEditText()
        configureEmailAddressEditText()
        configureSecurityQuestion()
        configureCountryAndPostalCode()
        configureSignUpButton()
        configureCancelButton()
        configureSignInLayout()
        configureLegalPrivacy()
        configureMoneyTransmitterLicense()
        configurePhoneInputView()
        configureSignUpWithGoogleButton()
        configureMarketingConsent()
        configureClassicSignUp()
    }

    /**
     * Custom chrome tab callback that logs navigation events of the Chrome Custom Tab session
     */
    private inner class ChromeTabCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            Logger.getInstance().logDebug("navigationEvent=$navigationEvent")
        }
    }

    /**
     * Chooses between the logo animation and a legacy logo. With the account experience the
     * animation plays once per process, because didPlayAnimation lives in the companion object,
     * and later instances show the card at once. Until it has played, the card is hidden, the back
     * button is transparent and the window ignores touches, until onAnimationComplete clears
     * FLAG_NOT_TOUCHABLE.
     */
    private fun configureLogo() {
        binding.oneIntuitAnimationView.isVisible = useOneIntuitAccountExperience()

        if (!useOneIntuitAccountExperience()) {
            // A legacy logo resource from the arguments takes precedence over the default logo
            // view.
            if (hasRequiredBundle() && requireArguments().containsKey("ARG_LEGACY_LOGO_RESOURCE")) {
                configureLegacyLogo(
                    requireArguments().getInt("ARG_LEGACY_LOGO_RESOURCE"),
                    binding.wrapper,
                    binding.legacyAppLogo
                )
            } else {
                binding.legacyIntuitLogo.isVisible = true
            }
        }

        binding.cardTitleTV.isVisible = !useOneIntuitAccountExperience()

        if (useOneIntuitAccountExperience()) {
            // The testing flag marks the animation as already played, so the card appears
            // immediately.
            if (authorizationClient.testingConfiguration.skipOneIntuitAnimation) {
                didPlayAnimation = true
            }

            val signUpActivity = (requireActivity() as AuthorizationClientActivity?)

            if (didPlayAnimation) {
                binding.cardContainerLayout.isVisible = true
                // Already played: the card is shown, and touch and back button are restored.
                requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                signUpActivity?.getBackButtonView()?.alpha = 1.0f
            } else {
                binding.cardContainerLayout.isVisible = false
                signUpActivity?.getBackButtonView()?.alpha = 0.0f
                // FLAG_NOT_TOUCHABLE blocks every touch on the window during the animation. Only
                // the completion callback below clears it on this path.
                requireActivity().window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                binding.oneIntuitAnimationView.setListener(object : OneIntuitAnimationView.Listener {
                    override fun getBackButtonView(): View = (requireActivity() as AuthorizationClientActivity).getBackButtonView()

                    override fun getContentView(): View = binding.cardContainerLayout

                    override fun onAnimationComplete() {
                        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
            }

            // Logo items arrive as enum ordinals in the arguments; three default items are used
            // when the array is missing. The last argument passes whether the animation has
            // already played.
            binding.oneIntuitAnimationView.configure(
                requireArguments().getIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS") ?: intArrayOf(
                    OneIntuitAccountLogoItem.LOGO_ITEM_TURBOTAX.ordinal,
                    OneIntuitAccountLogoItem.LOGO_ITEM_QUICKBOOKS.ordinal,
                    OneIntuitAccountLogoItem.LOGO_ITEM_MINT.ordinal
                ),
                applicationDisplayName,
                didPlayAnimation
            )

            // Set after configure, so every later instance and every view recreation in this
            // process skips the animation.
            didPlayAnimation = true
        } else {
            binding.oneIntuitAnimationView.isVisible = false
        }
    }

    /**
     * Migration mode overrides the title and hides the subtitle. The account experience hands off
     * to the subtitle setup. Otherwise the title is hidden when a legacy logo is shown, and the
     * subtitle is hidden in every case.
     */
    private fun configureTitleFields() {
        if (isMigrationMode()) {
            binding.cardTitleTV.setText(R.string.sign_up_title_migration_mode)
            binding.cardSubtitleTV.isVisible = false
        } else if (useOneIntuitAccountExperience()) {
            configureOneIntuitAccountSubtitle()
        } else {
            if (requireArguments().containsKey("ARG_LEGACY_LOGO_RESOURCE")) {
                binding.cardTitleTV.isVisible = false
            } else {
                binding.cardTitleTV.setText(R.string.sign_up_create_account)
            }

            binding.cardSubtitleTV.isVisible = false
        }
    }

    /**
     * In the minimal flow the title is made visible and larger, the subtitle's top margin is
     * removed and the whole subtitle becomes the learn-more link. Other flows use the update or
     * the generic subtitle with the link appended. The link color is applied in both cases.
     */
    private fun configureOneIntuitAccountSubtitle() {
        if (signUpFlowType == SignUpFlowType.MINIMAL) {
            binding.cardTitleTV.isVisible = true
            binding.cardTitleTV.setText(R.string.sign_up_minimal_title)
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
            binding.cardTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, binding.cardTitleTV.resources.getDimension(R.dimen.minimal_sign_up_title_text_size))
            // The layout params are cast to LinearLayout.LayoutParams, so the subtitle must sit in
            // a LinearLayout.
            binding.cardSubtitleTV.layoutParams = (binding.cardSubtitleTV.layoutParams as LinearLayout.LayoutParams).apply { topMargin = 0 }
            setLearnMoreLink(signUpLearnMoreURL, binding.cardSubtitleTV)
        } else {
            val subtitle = if (signUpMode == SignUpMode.ACCOUNT_UPDATE) {
                resources.getString(R.string.sign_up_subtitle_account_update)
            } else {
                resources.getString(R.string.sign_up_subtitle_generic)
            }

            addLearnMoreLink(subtitle, signUpLearnMoreURL, binding.cardSubtitleTV)
        }
        binding.cardSubtitleTV.setLinkTextColor(linkTextColor)
    }

    /**
     * Sets required and forced verification from the arguments, restricts countries to
     * ARG_PHONE_COUNTRIES_LIST_PROVIDED (an empty list when absent) and registers this fragment as
     * delegate. In account update mode the stored recovery phone is prefilled and the verification
     * switch unchecked.
     */
    private fun configurePhoneInputView() {
        binding.phoneInputView.apply {
            // isPhoneNumberRequired is true whenever verification is forced, so forced
            // verification always makes the number mandatory.
            setRequired(isPhoneNumberRequired())
            setVerificationForced(isPhoneVerificationForced())

            setAppDefinedAllowedCountryIso2Codes(requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")?.toList() ?: emptyList())
            setScreenId("Sign Up")
            setOfferingId(this@SignUpFragment.offeringId)
            delegate = this@SignUpFragment

            if (signUpMode == SignUpMode.ACCOUNT_UPDATE) {
                setPhoneNumber(authorizationClientActivityInteraction.getAuthorizationClient().secureDataInternal.recoveryPhoneNumber)
                uncheckVerificationSwitch()
            }
        }
    }

    /**
     * Active only with ARG_USE_GOOGLE_SSO. The custom tab is warmed up before the button is shown.
     * A click records a page-view metric and starts the external provider sign-in through the lazy
     * SSO resource.
     */
    private fun configureSignUpWithGoogleButton() {
        if (!requireArguments().getBoolean("ARG_USE_GOOGLE_SSO")) {
            return
        }
        externalIdentitySSOResource.warmUpChromeTab()
        binding.signUpGoogleSSOLayout.googleSsoButton.apply {
            isVisible = true
            setText(R.string.sign_up_with_google)
            setOnClickListener {
                broadcastMetricsEvent("Sign up with Google", null, null, null, "page", "pageView")
                externalIdentitySSOResource.signInWithExternalProvider()
            }
        }
        binding.signUpGoogleSSOLayout.googleSsoLayout.isVisible = true
    }

    /**
     * Decides isMarketingConsentShown, isMarketingConsentOptOut and the initial consent state. The
     * minimal flow never shows consent. The testing flag forces it on and leaves the other two at
     * their defaults. Otherwise, when the arguments request consent, the region rules decide, and
     * the initial checked state is the negation of getDefaultConsentStateForRegion.
     */
    private fun configureMarketingConsent() {
        if (signUpFlowType == SignUpFlowType.MINIMAL) {
            isMarketingConsentShown = false
        } else {
            if (authorizationClient.testingConfiguration.forceDisplayMarketingConsent) {
                isMarketingConsentShown = true
            } else if (shouldShowMarketingPreferenceConsent()) {
                isMarketingConsentShown = localeCountry.doesRegionRequireMarketingConsent()

                isMarketingConsentOptOut = localeCountry.isRegionOptOut()

                isMarketingConsentConsented = if (localeCountry.doesRegionRequireMarketingConsent()) {
                    !localeCountry.getDefaultConsentStateForRegion()
                } else {
                    false
                }
            }
        }
        initMarketingConsentSwitch()
    }

    /**
     * Same decision as configureMarketingConsent, but without touching views or state. onCreate
     * needs it for the screen metric before the views are configured, so the two must be changed
     * together.
     */
    private fun isMarketingConsentShownForMetrics(): Boolean = when {
        signUpFlowType == SignUpFlowType.MINIMAL -> false
        authorizationClient.testingConfiguration.forceDisplayMarketingConsent -> true
        shouldShowMarketingPreferenceConsent() -> localeCountry.doesRegionRequireMarketingConsent()
        else -> false
    }

    /**
     * Only the minimal flow offers the link back to the email-and-password form; a tap records the
     * metric and navigates.
     */
    private fun configureClassicSignUp() {
        binding.classicSignUpTextView.apply {
            if (signUpFlowType == SignUpFlowType.MINIMAL) {
                isVisible = true
                setOnClickListener {
                    metricsContext.broadcastTap("Use Email and Password Instead Button")
                    navigateToClassicSignUp()
                }
            } else {
                isVisible = false
            }
        }
    }

    /**
     * Writes NORMAL into this fragment's arguments, starts a new activity from a configuration
     * built on that same bundle, and then asks the activity to finish this screen.
     */
    private fun navigateToClassicSignUp() {
        requireArguments().putSerializable("ARG_SIGN_UP_FLOW_TYPE", SignUpFlowType.NORMAL)
        authorizationClient.startAuthorizationClientActivity(requireContext(), SignUpConfiguration(requireArguments()))
        authorizationClientActivityInteraction.activityShouldFinish(this)
    }

    /**
     * Hidden unless isMarketingConsentShown. The message resource follows the opt-out flag and is
     * formatted with offeringGroupName. The listener keeps isMarketingConsentConsented in step
     * with the switch.
     */
    private fun initMarketingConsentSwitch() {
        if (!isMarketingConsentShown) {
            binding.marketingConsentSwitch.isVisible = false
            return
        }

        val marketingConsentMessageRes = if (isMarketingConsentOptOut) marketingConsentOptOutMessage else R.string.marketing_consent_message
        val marketingConsentMessage = String.format(resources.getString(marketingConsentMessageRes), offeringGroupName)

        binding.marketingConsentSwitch.also {
            it.isVisible = true
            it.isChecked = isMarketingConsentConsented
            it.text = marketingConsentMessage
            it.setOnCheckedChangeListener { _, isChecked -> isMarketingConsentConsented = isChecked }
        }
    }

    /**
     * A new callback for each request; it only logs navigation events.
     */
    override fun getCustomTabsCallback(): CustomTabsCallback = ChromeTabCallback()

    /**
     * The password view reads this. It is the trimmed user ID field, or the trimmed email when
     * user ID is hidden.
     */
    override fun getUserId(): String? = getEffectiveUserIdFromUI()

    /**
     * True whenever the user ID section is not showing, which means the email doubles as the user
     * id.
     */
    override val isEmailUserId: Boolean
        get() = !binding.userIdLayout.isShown

    override fun onPasswordChanged(isValid: Boolean) {
        validPassword = isValid
    }

    /**
     * Keyboard submit from the phone field. It runs onEditorAction for the given type and then
     * attempts sign-up with the tap tagged as Keyboard, and it always reports the action as
     * handled.
     */
    override fun handlePhoneEditorAction(fldType: BaseAuthorizationClientActivityFragment.EditFieldType): Boolean {
        Logger.getInstance().logInfo("handleEditorAction called: fieldType=$fldType")

        onEditorAction(fldType)

        validateFormAndTrySignUp("Keyboard")
        return true
    }

    /**
     * Removes the row only when its id matches layoutId, so a warning row can be removed without
     * touching a plain error row. validateEmailField uses this to drop the server suggestion row
     * on focus out.
     */
    private fun removeEditTextFieldErrorRow(editTextField: TypeFacedEditText, layoutId: Int) {
        val errorRow = editTextFieldErrorRows[editTextField]
        // only remove the row if it is the one inflated from the given layout
        if (errorRow != null && errorRow.id == layoutId) {
            (editTextField.parent as LinearLayout).removeView(errorRow)
            editTextFieldErrorRows.remove(editTextField)
        }
    }

    /**
     * Draws one field's state using the row from getEditTextFieldErrorRow, which creates and
     * caches it in editTextFieldErrorRows if needed. ERROR and WARNING read the first message id,
     * so callers must pass one for those states; they share the text view and differ in mark and
     * background color. PASSED and any other value, including null, hide the row.
     */
    fun setEditTextFieldErrorRowDisplayState(
        editTextField: TypeFacedEditText,
        state: EditTextFieldErrorDisplayState?,
        @StringRes vararg errorMessageStringId: Int,
    ) {
        val errorRow = getEditTextFieldErrorRow(editTextField, editTextFieldErrorRows, binding.root)
        when (state) {
            EditTextFieldErrorDisplayState.ERROR -> {
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.ERROR)
                val errorTextView: TypeFacedTextView = errorRow.findViewById(R.id.edit_text_error_layout_text_view)
                errorTextView.setText(errorMessageStringId[0])
                errorTextView.setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity().applicationContext,
                        R.color.edit_text_error_layout_background_color,
                    ),
                )
                // The row is shown only when the field has lost focus, so messages appear once the
                // user moves on. validateFormAndTrySignUp moves focus away first for this reason.
                errorRow.visibility = if (!editTextField.hasFocus()) View.VISIBLE else View.GONE
            }
            EditTextFieldErrorDisplayState.PASSED -> {
                errorRow.visibility = View.GONE
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.PASSED)
            }
            EditTextFieldErrorDisplayState.WARNING -> {
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING)
                val errorTextView: TypeFacedTextView = errorRow.findViewById(R.id.edit_text_error_layout_text_view)
                errorTextView.setText(errorMessageStringId[0])
                errorTextView.setBackgroundColor(
                    ContextCompat.getColor(
                        requireActivity().applicationContext,
                        R.color.edit_text_warning_layout_background_color,
                    ),
                )
                errorRow.visibility = if (!editTextField.hasFocus()) View.VISIBLE else View.GONE
            }
            else -> {
                errorRow.visibility = View.GONE
                applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.DEFAULT)
            }
        }
    }

    /**
     * Only updates validPhone; the logged line includes the country code and the number as given.
     */
    override fun phoneNumberChanged(isValid: Boolean, country: Country, phoneNumber: String) {
        Logger.getInstance().logInfo(
            "phoneNumberChanged called: valid = " + (if (isValid) "true" else "false") +
                " Country = " + country.countryCode + " Number = " + phoneNumber,
        )
        validPhone = isValid
    }

    /**
     * Builds the suggestion from the email_suggestion format string, shows it in a row inflated
     * from sign_up_warning_layout and wires that row's button to put the suggestion into the email
     * field. Unlike setEditTextFieldErrorRowDisplayState, the row is shown even while the field
     * has focus.
     */
    private fun setEditTextFieldWarningRowDisplayStateWithDynamicString(
        editTextField: TypeFacedEditText,
        suggestedEmail: String,
    ) {
        val emailSuggestionFormatString = requireActivity().applicationContext.getString(R.string.email_suggestion)
        val emailSuggestion = emailSuggestionFormatString.format(suggestedEmail)

        applyCheckMarkToTextField(editTextField, EditTextFieldErrorDisplayState.WARNING)

        // Passing the warning layout requests the row variant that has the suggestion button.
        // validateEmailField later removes it by the warning_layout id.
        val editTextFieldErrorRow = getEditTextFieldErrorRow(
            editTextField,
            editTextFieldErrorRows,
            binding.root,
            R.layout.sign_up_warning_layout,
        )

        val emailErrorTextView = editTextFieldErrorRow.findViewById<TypeFacedTextView>(R.id.edit_text_error_layout_text_view)
        emailErrorTextView.text = emailSuggestion

        editTextFieldErrorRow.visibility = View.VISIBLE

        val suggestedEmailButton = editTextFieldErrorRow.findViewById<Button>(R.id.suggested_email_Button)
        configureSuggestedEmailButton(suggestedEmailButton, suggestedEmail)
    }

    /**
     * Hidden unless shouldShowUserId. Otherwise the field is prefilled and validated at once, and
     * a valid prefilled id combined with ARG_USER_ID_READ_ONLY locks the field with no listeners
     * attached. In the editable case, focus, text and IME listeners keep validUserId and the marks
     * current.
     */
    private fun configureUserIdEditText() {
        if (!shouldShowUserId()) {
            binding.userIdLayout.visibility = View.GONE
        } else {
            // Configure the User ID Edit Text field
            prefillUserIdIfApplicable(binding.userIdEditText)

            validateUserId(binding.userIdEditText.text.toString())
            // Read-only applies only to a valid id; an invalid prefilled id stays editable.
            if (this.validUserId && requireArguments().getBoolean("ARG_USER_ID_READ_ONLY")) {
                disableEditTextField(binding.userIdEditText)
            } else {
                // On focus out the label color is restored and the full check runs, including the
                // availability request when allowed. On focus in the label is highlighted, the
                // hint cleared and the floating label shown.
                InstrumentationCallbacks.setOnFocusChangeListenerCalled(
                    binding.userIdEditText,
                    View.OnFocusChangeListener { _: View, hasFocus: Boolean ->
                        if (!hasFocus) {
                            binding.userIdTV.setTextColor(labelTextColor)
                            validateUserIdField()

                        } else {
                            binding.userIdTV.setTextColor(linkTextColor)
                            binding.userIdEditText.hint = null
                            binding.userIdTV.visibility = View.VISIBLE
                        }
                    },
                )
                // Add event logging for Sign up user_Id field
                binding.userIdEditText.setOnFocusOutTextChangedListener { editText, text: CharSequence, hasValue -> broadcastFocusOutMetricsEvent("User ID", text, hasValue) }
                binding.userIdEditText.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        if (s.toString().isNotEmpty()) {
                            binding.userIdEditText.hint = null
                            binding.userIdTV.visibility = View.VISIBLE
                        }
                        // While typing, a valid id gets the pass mark but an invalid one only
                        // returns to the default mark, so no error appears until focus out.
                        validateUserId(s.toString())

                        // modify the user ID visual edits
                        if (validUserId) {
                            setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.PASSED)
                        } else {
                            applyCheckMarkToTextField(binding.userIdEditText, EditTextFieldErrorDisplayState.DEFAULT)
                        }

                        // The password view is re-validated on every change because it reads the
                        // user id from this fragment through getUserId.
                        binding.createPasswordView.validate()
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                })
                binding.userIdEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        // onEditorAction returns true when it has shown an error. Focus still
                        // moves to the password view either way.
                        handled = this@SignUpFragment.onEditorAction(EditFieldType.USERID)

                        binding.createPasswordView.requestFocus() // go to the password field
                    }
                    handled
                }
            }
        }
    }

    /**
     * Sends the address to the server check through the view model; the result arrives in the
     * observer from configureEmailAddressValidator. The call is skipped for empty input, and when
     * the email is the user id and still equals the prefilled id.
     */
    private fun validateEmailAsync(email: String) {
        var shouldSkipValidation = false

        if (!CommonUtil.notNullOrEmpty(email)) {
            shouldSkipValidation = true
            Logger.getInstance().logWarn("skipping validateEmailAsync() due to problem getting text from email edit text field")
        } else if ( !shouldShowUserId() && fieldHasPrefilledUserId(binding.emailEditText)) {
            shouldSkipValidation = true
            Logger.getInstance().logDebug("skipping validateEmailAsync() because Email Field has Prefilled Email Address")
        }

        if (shouldSkipValidation) {
            return
        }

        validatorViewModel.validateEmail(email)
    }

    /**
     * Skips empty ids. When the name is taken, the effective user id field is marked invalid, and
     * an alert offers sign-in or a different id or email; those buttons come back through
     * onClick(View). A failed request only logs and leaves the flags as they were.
     */
    private fun checkUsernameAvailability(userId: String) {
        var shouldSkipCheck = false
        if (!CommonUtil.notNullOrEmpty(userId)) {
            shouldSkipCheck = true
            Logger.getInstance().logWarn("skipping username availability check due to missing userId")
        }

        if (shouldSkipCheck) {
            return
        }

        authorizationClient.checkUsernameAvailabilityAsync(
            userId,
            object : CheckUsernameAvailabilityCompletionHandler() {
                override fun onCheckUsernameAvailableSuccess(usernameAvailable: Boolean) {
                    Logger.getInstance()
                        .logDebug("Username is " + (if (usernameAvailable) "" else "NOT ") + " available")
                    if (!usernameAvailable) {
                        // Which flag and field are marked depends on whether a separate user ID
                        // field is shown.
                        if (shouldShowUserId()) {
                            validUserId = false
                            applyCheckMarkToTextField(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR)
                        } else {
                            validEmail = false
                            applyCheckMarkToTextField(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR)
                        }
                        val arguments = Bundle()
                        arguments.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.user_id_unavailable_alert_title)
                        arguments.putInt("ARG_ALERT_ADDITIONAL_LAYOUT_RES_ID", R.layout.alert_three_vertically_layed_out_buttons)
                        arguments.putInt( "ARG_ALERT_STACKED_BUTTON0_LABEL_ID", R.string.alert_sign_in)
                        // The second button's label depends on whether the user picks a different
                        // user id or a different email.
                        if(shouldShowUserId()) arguments.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_userid_availability_choose_different_id) else arguments.putInt("ARG_ALERT_STACKED_BUTTON1_LABEL_ID", R.string.alert_email_availability_use_different_email)

                        authorizationClientActivityInteraction.presentAlertDialog( arguments, this@SignUpFragment, "CheckUsernameAvailability")
                        broadcastMetricsEvent("Account Already Exists", null, null, null, "page", "pageView")
                    }
                }

                // A failure is only logged; no mark or alert changes.
                override fun onCheckUsernameAvailableFailed(exception: Exception) {
                    Logger.getInstance().log(exception)
                }
            })
    }

    /**
     * Nothing is wired in the minimal flow. When the email is the user id it is prefilled and
     * checked, and a valid read-only address is locked without any listeners. Otherwise the email
     * and confirmation fields each get focus, focus-out metric, text and IME listeners.
     */
    private fun configureEmailAddressEditText() {
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return
        }
        if (!shouldShowUserId()) {
            prefillUserIdIfApplicable(binding.emailEditText)
            if (binding.emailEditText.hasText()) {
                validateEmail(binding.emailEditText.text.toString())
                // Disable the email field if it is valid and the read only argument is passed
                if (validEmail && requireArguments().getBoolean("ARG_USER_ID_READ_ONLY")) {
                    disableEditTextField(binding.emailEditText)
                    return
                }
            }
        }
        binding.emailEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                binding.emailTV.setTextColor(labelTextColor)
                validateEmailField()
            } else {
                // Typing the email manually clears the autofill override
                overrideEmailAutoFillFlag = false
                // The hint picker opens only when the orientation matches the last recorded one.
                // After a rotation the first focus just records the new value, so restored focus
                // does not reopen the picker.
                if (previousOrientationForEmailField == requireActivity().currentOrientation) {

                    showSignInHintIfPossible()
                }

                previousOrientationForEmailField =
                    requireActivity().currentOrientation

                binding.emailTV.setTextColor(linkTextColor)
                binding.emailEditText.hint = null
                binding.emailTV.visibility = View.VISIBLE
            }
        }
        // The value counts as autofilled when either the widget flags it or the credential picker
        // filled it.
        binding.emailEditText.setOnFocusOutTextChangedListener { editText: EditText, text: CharSequence, wasAutoFilled: Boolean ->
            broadcastFocusOutMetricsEvent(
                "Email",
                text,
                overrideEmailAutoFillFlag || wasAutoFilled
            )
        }
        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun afterTextChanged(arg0: Editable) {
                // An empty email leaves the marks untouched. Otherwise both email and confirmation
                // are re-evaluated, and the confirmation passes only when both hold, since
                // validateConfirmEmail fails while the email is invalid.
                if (binding.emailEditText.hasText()) {
                    validateEmail(arg0.toString())
                    if (validEmail) {
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
                    } else {
                        setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                    validateConfirmEmail(binding.confirmEmailEditText.text.toString())
                    if (validConfirmEmail && validEmail) {
                        setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED)
                    } else {
                        setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                    }
                }
                // Runs even for empty text, so the password view re-checks against the changed
                // value.
                binding.createPasswordView.validate()
            }
        })
        binding.emailEditText.setOnEditorActionListener { _, i, _ ->
            var result = false
            if (i == EditorInfo.IME_ACTION_NEXT) {
                result = onEditorAction(EditFieldType.EMAIL)
                // The next field is the first one that is shown and focusable: confirmation, then
                // user ID, then password.
                when {
                    binding.confirmEmailEditText.isShown && binding.confirmEmailEditText.isFocusable ->
                        binding.confirmEmailEditText.requestFocus()
                    binding.userIdEditText.isShown && binding.userIdEditText.isFocusable ->
                        binding.userIdEditText.requestFocus()
                    else ->
                        binding.createPasswordView.requestFocus()
                }
            }
            result
        }
        // Focus out of the confirmation runs the same check a form submit runs; focus in
        // highlights the label and shows the floating label.
        binding.confirmEmailEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                onConfirmEmailFocusOut()
            } else {
                binding.confirmEmailTV.setTextColor(linkTextColor)
                binding.confirmEmailEditText.hint = null
                binding.confirmEmailTV.visibility = View.VISIBLE
            }
        }
        binding.confirmEmailEditText.setOnFocusOutTextChangedListener { editText: EditText, text: CharSequence, wasAutoFilled: Boolean ->
            broadcastFocusOutMetricsEvent(
                "Confirm Email",
                text,
                wasAutoFilled
            )
        }
        binding.confirmEmailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
                // Passes only when both validConfirmEmail and validEmail hold. Otherwise the mark
                // returns to default, so no error appears while typing.
                validateConfirmEmail(arg0.toString())
                if (validConfirmEmail && validEmail) {
                    setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.PASSED)
                } else {
                    setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.DEFAULT)
                }
            }
        })
        binding.confirmEmailEditText.setOnEditorActionListener { _, i, _ ->
            var result = false
            if (i == EditorInfo.IME_ACTION_NEXT) {
                result = onEditorAction(EditFieldType.CONFIRMEMAIL)
                when {
                    binding.userIdEditText.isShown && binding.userIdEditText.isFocusable ->
                        binding.userIdEditText.requestFocus()
                    else ->
                        binding.createPasswordView.requestFocus()
                }
            }
            result
        }
    }

    /**
     * Skipped in the minimal flow or without arguments. Otherwise the address country starts from
     * the phone country code before the spinner and postal field are set up.
     */
    private fun configureCountryAndPostalCode() {
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return
        }
        if (!hasRequiredBundle()) {
            return
        }
        addressCountry = PhoneInputUtil.getPhoneCountryCode(requireContext())
        configureCountrySpinner()
        configurePostalCodeField()
    }

    private fun configureCountrySpinner() {
        // Without a provided country list the country drop down is not shown
        val list = requireArguments().getStringArrayList("ARG_COUNTRIES_LIST_PROVIDED")
        if (list != null && list.isNotEmpty()) {
            binding.countryLayout.visibility = View.VISIBLE
            // Filled only once; see countryList.
            if (countryList.isEmpty()) {
                countryList.addAll(
                    CountryUtil.filterCountryList(
                        CountryUtil.readSortedCountryListFromFile(
                            requireActivity().applicationContext
                        ),
                        list
                    )
                )
            }
            // Rearrange countryList with phone country code on top.
            for (index in countryList) {
                if (index.iso2 == addressCountry) {
                    countryList.remove(index)
                    countryList.add(0, index)
                    // The break right after moving the item is required. The list is changed
                    // inside the for-in loop, and advancing the iterator over the modified
                    // ArrayList would throw.
                    break
                }
            }
            // The adapter shows names without dial codes. Position 0 now holds the address
            // country, so the spinner's initial selection callback keeps it.
            binding.countrySpinner.adapter = getCountryAdapter(countryList)
            binding.countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Example: picking a country with iso2 ca sets addressCountry to CA, switches
                    // the postal field to six characters and clears 12345, because it fails the CA
                    // rule.
                    selectedCountry = binding.countrySpinner.getItemAtPosition(position) as Country
                    addressCountry = selectedCountry!!.iso2!!.uppercase(Locale.getDefault())
                    configurePostalCodeField()

                    // Phone Country dropdown should have pre-selected input same as address country
                    if (binding.phoneInputView.formattedNationalNumber.isEmpty()) {
                        binding.phoneInputView.selectCountry(selectedCountry)
                    }
                    clearPostalCodeIfInvalid()
                    // The length filter follows the postalLength chosen for the new country.
                    binding.postalEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(postalLength))
                }

                // Validates the trimmed text under the new country and empties the field when it
                // fails, which also fires the postal text watcher.
                private fun clearPostalCodeIfInvalid() {
                    val postalCode = binding.postalEditText.text.toString()
                    validatePostal(postalCode.trim())
                    if (!validPostal) {
                        binding.postalEditText.setText("")
                    }
                }
            }
        }
    }

    /**
     * Configures the adapter to show country names and hide the dial codes.
     */
    private fun getCountryAdapter(countryList: List<Country>): CountryAdapter {
        return CountryAdapter(requireContext(), countryList).apply {
            hideCountryCode = true
            useCountryNameForView = true
        }
    }

    /**
     * Listeners are attached only when the postal field is shown for the current country.
     */
    private fun configurePostalCodeField() {
        if (displayPostalFieldIfNeeded()) {
            setPostalCodeChangeListeners()
        }
    }

    /**
     * Focus out runs the full check with an error message. Typing only switches between the pass
     * and default marks, and the focus-out metric reports whether the field had text.
     */
    private fun setPostalCodeChangeListeners() {
        InstrumentationCallbacks.setOnFocusChangeListenerCalled(binding.postalEditText, object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    binding.postalTV.setTextColor(labelTextColor)
                    validatePostalField()
                } else {
                    binding.postalTV.setTextColor(linkTextColor)
                    binding.postalEditText.hint = null
                    binding.postalTV.visibility = View.VISIBLE
                }
            }
        })

        binding.postalEditText.setOnFocusOutTextChangedListener(object :
            TypeFacedEditText.OnFocusOutTextChangedListener {
            override fun onFocusOutTextChanged(
                sender: EditText, text: CharSequence, wasAutofilled: Boolean,
            ) {
                broadcastFocusOutMetricsEvent("Postal Code", text, wasAutofilled)
            }

        })

        binding.postalEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                validatePostal(editable.toString())
                if (validPostal) {
                    setEditTextFieldErrorRowDisplayState(
                        binding.postalEditText, EditTextFieldErrorDisplayState.PASSED
                    )
                } else {
                    setEditTextFieldErrorRowDisplayState(
                        binding.postalEditText, EditTextFieldErrorDisplayState.DEFAULT
                    )
                }
            }
        })
    }


    /**
     * Shows the postal field only outside the minimal flow, with ARG_SHOW_POSTAL set, and for US
     * or CA, and sets label, hint, keyboard and postalLength for that country. Returns whether the
     * field is shown. For any other country the layout is hidden, so postal is neither required
     * nor sent.
     */
    private fun displayPostalFieldIfNeeded(): Boolean {
        if (signUpFlowType != SignUpFlowType.MINIMAL && requireArguments().getBoolean("ARG_SHOW_POSTAL") && ("US".equals(
                addressCountry, ignoreCase = true
            ) || "CA".equals(addressCountry, ignoreCase = true))
        ) {
            binding.postalLayout.visibility = View.VISIBLE
            if ("US".equals(addressCountry, ignoreCase = true)) {
                binding.postalTV.setText(R.string.sign_up_zip)
                binding.postalEditText.setHint(R.string.sign_up_zip_hint)
                binding.postalEditText.inputType = InputType.TYPE_CLASS_NUMBER
                postalLength = 5
            } else if ("CA".equals(addressCountry, ignoreCase = true)) {
                binding.postalTV.setText(R.string.sign_up_postal)
                binding.postalEditText.setHint(R.string.sign_up_postal_hint)
                // CA codes mix letters and digits, so this uses capital letters with suggestions
                // turned off.
                binding.postalEditText.inputType =
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                postalLength = 6
            }

            return true
        } else {
            binding.postalLayout.visibility = View.GONE

            return false
        }
    }

    /**
     * Cancel is offered only outside the account experience and when
     * ARG_SIGNUP_DISPLAY_CANCEL_OPTION is set. A click runs performBackAction as a cancel.
     */
    private fun configureCancelButton() {
        if (!useOneIntuitAccountExperience() && requireArguments().getBoolean(
                "ARG_SIGNUP_DISPLAY_CANCEL_OPTION", false
            )
        ) {
            InstrumentationCallbacks.setOnClickListenerCalled(binding.cancelButton, View.OnClickListener {
                binding.cancelButton.setBackgroundResource(R.drawable.secondary_button_without_shadow)
                performBackAction(true)
            })

        } else {
            hideCancelButton()
        }
    }

    private fun hideCancelButton() {
        binding.cancelButtonLayout.visibility = View.GONE
    }

    /**
     * The spinner shows the short texts while the full questions are kept aside; createAccount
     * maps the selected short text back to its question. Focus, focus-out metric, text and IME
     * listeners keep validSecurityQuestionAnswer current.
     */
    private fun configureSecurityQuestion() {
        if (signUpFlowType != SignUpFlowType.MINIMAL && shouldShowSecurityQuestion()) {
            val securityQuestionSet = getListOfSecurityQuestionMetaData(requireActivity())


            val questionArray = ArrayList<String>()
            val securityQuestionShortText: ArrayList<String> = ArrayList()
            // Each metadata pair is split into question and short text, kept in the same order so
            // positions line up.
            for ((securityQuestion, shortText) in securityQuestionSet) {
                questionArray.add(securityQuestion)
                securityQuestionShortText.add(shortText)
            }
            val adapter: ArrayAdapter<String> = ArrayAdapter<String>(
                requireActivity(),
                R.layout.custom_spinner_dropdown_item, R.id.multiline_spinner_text_view, securityQuestionShortText
            )
            binding.securityQuestionsSpinner.setAdapter(adapter)


            binding.securityQuestionsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
                    val questionShortText: String = securityQuestionShortText[position]
                    // The selection made while the layout is being set up is not a user action
                    if (isSecurityQuestionLayoutInitialization) {
                        isSecurityQuestionLayoutInitialization = false
                    } else {
                        metricsContext.broadcastFieldFocusOut(
                            "Security Question", questionShortText.isNotEmpty(), false
                        )
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // When nothing is selected the answer is cleared.
                    binding.securityAnswerEditText.setText("")
                }
            }

            InstrumentationCallbacks.setOnFocusChangeListenerCalled(binding.securityAnswerEditText, object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        binding.securityAnswerTV.setTextColor(labelTextColor)
                        validateSecurityAnswerField()
                    } else {
                        binding.securityAnswerTV.setTextColor(linkTextColor)
                        binding.securityAnswerTV.visibility = View.VISIBLE
                        binding.securityAnswerEditText.hint = null
                    }
                }
            })

            binding.securityAnswerEditText.setOnFocusOutTextChangedListener(object :
                TypeFacedEditText.OnFocusOutTextChangedListener {
                override fun onFocusOutTextChanged(
                    sender: EditText, text: CharSequence, wasAutofilled: Boolean,
                ) {
                    broadcastFocusOutMetricsEvent("Security Question Answer", text, wasAutofilled)
                }

            })

            binding.securityAnswerEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    // Typing updates only the flag, using the untrimmed text; the marks change on
                    // focus out.
                    validateSecurityAnswer(editable.toString())
                }
            })

            binding.securityAnswerEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
            binding.securityAnswerEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                    var consumed = false
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        consumed = this@SignUpFragment.onEditorAction(EditFieldType.SECURITYQUESTIONANSWER)

                        // Next goes to postal when it is visible, otherwise to the phone field.
                        if (binding.postalEditText.isShown && binding.postalEditText.isFocusable) {
                            binding.postalEditText.requestFocus()
                        } else {
                            binding.phoneInputView.editText.requestFocus()
                        }
                    }

                    return consumed
                }
            })
        } else {
            binding.securityQuestionLayout.visibility = View.GONE
        }
    }

    /**
     * Moving focus to the dummy layout and clearing the phone field's focus makes the current
     * field lose focus, so its focus-out handler runs, and error rows, which show only on
     * unfocused fields, can appear. All flags are then refreshed. The first failing field takes
     * focus, or with none failing the tap is recorded and sign-up starts.
     */
    private fun validateFormAndTrySignUp(elementId: String) {
        binding.dummyLayout.requestFocus()
        binding.phoneInputView.clearEditTextFocus()
        validateAllFields()
        val errorView: View? = getFirstFieldWithError()
        if (errorView == null) {
            metricsContext.broadcastTap(elementId)
            signUpAction()
        } else {
            errorView.requestFocus()
        }
    }

    /**
     * The minimal flow always creates an account, whatever the mode. Otherwise the mode picks
     * create or update; if neither branch matches, nothing is sent.
     */
    private fun signUpAction() {
        authorizationClientActivityInteraction.dismissKeyboard()
        if (signUpMode == SignUpMode.ACCOUNT_CREATION || signUpFlowType == SignUpFlowType.MINIMAL) {
            createAccount()
        } else if (signUpMode == SignUpMode.ACCOUNT_UPDATE) {
            updateAccount()
        }
    }

    private fun configureSignUpButton() {
        setSignUpButtonStyle()
        if (isMigrationMode()) {
            binding.signUpButton.setText(R.string.sign_up_migration)
        }

        // The click hides the keyboard before validating.
        InstrumentationCallbacks.setOnClickListenerCalled(binding.signUpButton, View.OnClickListener {
            it.hideKeyboard()
            validateFormAndTrySignUp("Bottom Button")
        })
    }

    private fun setSignUpButtonStyle() {
        if (useOneIntuitAccountExperience()) {
            binding.signUpButton.setBackgroundResource(R.drawable.primary_button)
        } else {
            binding.signUpButton.setBackgroundResource(R.drawable.important_button)
        }
    }

    /**
     * Tapping the suggestion copies the trimmed address into the email field, which fires its text
     * watcher and re-validation.
     */
    private fun configureSuggestedEmailButton(
        emailButton: Button?,
        email: String?
    ) {
        InstrumentationCallbacks.setOnClickListenerCalled(emailButton, View.OnClickListener {
            binding.emailEditText.setText(email?.trim())
        })
    }

    /**
     * Migration mode hides the sign-in link; otherwise a tap goes to toSignIn.
     */
    private fun configureSignInLayout() {
        if (isMigrationMode()) {
            binding.signInLayout.visibility = View.GONE
        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(binding.signInLayout, View.OnClickListener { toSignIn("Sign In Button") })
        }
    }

    /**
     * Stops all work, including the background sign-up fragment, finishes this screen and
     * broadcasts the sign-in request with this fragment's arguments attached. Without arguments it
     * returns right after cancelling.
     */
    private fun toSignIn(elementId: String) {
        cancelAllAsyncTasks()
        if (!hasRequiredBundle()) {
            return
        }

        metricsContext.broadcastTap(elementId)
        authorizationClientActivityInteraction.activityShouldFinish(this@SignUpFragment)
        val signInIntentBroadcast = Intent("ACTION_ON_SIGN_IN_REQUESTED")
        signInIntentBroadcast.putExtra("INTENT_SIGNUP_FRAGMENT_OPTIONS", requireArguments())
        authorizationClientActivityInteraction.sendLocalBroadcast(signInIntentBroadcast)
    }

    private fun configureLegalPrivacy() {
        if (isMigrationMode()) {
            binding.signUpLegalPrivacyLayout.legalPrivacyTv.visibility = View.GONE
        } else {
            configureLegalLinks(
                binding.signUpLegalPrivacyLayout.legalPrivacyTv,
                binding.signUpLegalPrivacyLayout.updatedOnTextView,
                false,
                getString(R.string.sign_up_license_privacy)
            )
        }
    }

    /**
     * Re-validates only the field named by the type, then shows that field's error row if its flag
     * is false and returns true. It returns false when the field is valid or the type has no case.
     * Example: IME next on a 4-character email fails the length rule, shows invalid_email_address
     * and returns true.
     */
    private fun onEditorAction(editFieldType: EditFieldType): Boolean {
        when (editFieldType) {
            EditFieldType.EMAIL -> {
                validateEmail(binding.emailEditText.text.toString())
            }
            EditFieldType.CONFIRMEMAIL -> {
                validateConfirmEmail(binding.confirmEmailEditText.text.toString())
            }
            EditFieldType.USERID -> {
                validateUserId(binding.userIdEditText.text.toString())
            }
            EditFieldType.SECURITYQUESTIONANSWER -> {
                validateSecurityAnswer(binding.securityAnswerEditText.text.toString().trim())
            }
            else -> {
            }
        }
        if (editFieldType == EditFieldType.EMAIL && !validEmail) {
            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_email_address)
            return true
        } else if (editFieldType == EditFieldType.CONFIRMEMAIL && !validConfirmEmail) {
            setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_email_address)
            return true
        } else if (editFieldType == EditFieldType.USERID && !validUserId) {
            setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_user_id)
            return true
        } else if (editFieldType == EditFieldType.SECURITYQUESTIONANSWER && !validSecurityQuestionAnswer) {
            setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_security_question_answer)
            return true
        }
        return false
    }

    /**
     * Full focus-out check for email. The server suggestion row is removed first, the local rules
     * run if there is text, and the mark and message follow validEmail. When allowed, a valid
     * address is also checked for availability if it is the user id, and is sent to the server
     * check. A confirmation with text is then re-checked.
     */
    private fun validateEmailField() {
        removeEditTextFieldErrorRow(binding.emailEditText, R.id.warning_layout)
        val emailAddress = binding.emailEditText.text.toString().trim()
        if (binding.emailEditText.hasText()) {
            // Leaving the field with text that differs from the prefilled id stops future
            // prefills.
            if (!fieldHasPrefilledUserId(binding.emailEditText)) {
                prefilledUserIdOverridden = true
            }
            validateEmail(emailAddress)
        }
        if (validEmail) {
            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.PASSED)
            if (!shouldShowUserId() && shouldExecuteValidationTasks) {
                checkUsernameAvailability(emailAddress)
            }
        } else {
            setEditTextFieldErrorRowDisplayState(binding.emailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_email_address)
        }
        if (validEmail && shouldExecuteValidationTasks) {
            validateEmailAsync(emailAddress)
        }
        if (binding.confirmEmailEditText.hasText()) {
            validateConfirmEmail(binding.confirmEmailEditText.text.toString())
            onConfirmEmailFocusOut()
        }
    }

    /**
     * Only ever sets ERROR; the pass mark comes from the text watchers.
     */
    private fun validateConfirmEmailField() {
        val confirmEmailText = binding.confirmEmailEditText.text.toString()
        validateConfirmEmail(confirmEmailText.trim())
        if (!validConfirmEmail) {
            setEditTextFieldErrorRowDisplayState(binding.confirmEmailEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_confirm_email_address)
        }
    }

    /**
     * Does nothing when user ID is hidden; validUserId then keeps its value, and
     * getFirstFieldWithError ignores it.
     */
    private fun validateUserIdField() {
        if (shouldShowUserId()) {
            if (!fieldHasPrefilledUserId(binding.userIdEditText)) {
                prefilledUserIdOverridden = true
            }
            val username = binding.userIdEditText.text.toString().trim()
            validateUserId(username)
            if (validUserId && shouldExecuteValidationTasks) {
                checkUsernameAvailability(username)
            }
            if (validUserId) {
                setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.PASSED)
            } else {
                setEditTextFieldErrorRowDisplayState(binding.userIdEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_user_id)
            }
        }
    }

    private fun validateSecurityAnswerField() {
        val securityQuestionAnswer = binding.securityAnswerEditText.text.toString().trim()
        validateSecurityAnswer(securityQuestionAnswer)
        if (validSecurityQuestionAnswer) {
            setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.PASSED)
        } else {
            setEditTextFieldErrorRowDisplayState(binding.securityAnswerEditText, EditTextFieldErrorDisplayState.ERROR, R.string.invalid_security_question_answer)
        }
    }

    /**
     * The message depends on the country: invalid_zip for US, invalid_postal otherwise.
     */
    private fun validatePostalField() {
        val postal = binding.postalEditText.text.toString().trim()
        validatePostal(postal)
        if (validPostal) {
            setEditTextFieldErrorRowDisplayState(binding.postalEditText, EditTextFieldErrorDisplayState.PASSED)
        } else {
            setEditTextFieldErrorRowDisplayState(binding.postalEditText, EditTextFieldErrorDisplayState.ERROR,
                            if ("US".equals(addressCountry, ignoreCase = true)) R.string.invalid_zip else R.string.invalid_postal)
        }
    }

    /**
     * The minimal flow validates only the phone. Otherwise each field's full check runs in screen
     * order, so every failing field shows its message, not just the first.
     */
    private fun validateAllFields() {
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            binding.phoneInputView.validate()
        } else {
            validateEmailField()
            validateConfirmEmailField()
            validateUserIdField()
            binding.createPasswordView.validate()
            validateSecurityAnswerField()
            validatePostalField()
            binding.phoneInputView.validate()
        }
    }

    /**
     * The order matches the screen, and optional fields count only when shown or required.
     * Example: with a valid email, a hidden confirmation and a shown but invalid user ID, this
     * returns the user ID field even if the password is invalid as well.
     */
    private fun getFirstFieldWithError(): View? {
        return if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            if (!binding.phoneInputView.isValid) binding.phoneInputView.editText else null
        } else {
            when {
                !validEmail -> binding.emailEditText
                !validConfirmEmail && binding.confirmEmailLayout.isShown -> binding.confirmEmailEditText
                !validUserId && shouldShowUserId() -> binding.userIdEditText
                !validPassword -> binding.createPasswordView
                !validSecurityQuestionAnswer && shouldShowSecurityQuestion() -> binding.securityAnswerEditText
                !validPostal && postalRequired() -> binding.postalEditText
                !binding.phoneInputView.isValid -> binding.phoneInputView.editText
                else -> null
            }
        }
    }

    /**
     * Shown only with a non-empty ARG_MTL_URL. The link text inside the message is replaced by an
     * anchor to that URL, the HTML is parsed and made clickable, and
     * CommonUtil.applyDefensiveURLSpan receives the external browser flag.
     */
    private fun configureMoneyTransmitterLicense() {
        val moneyTransmitterLicenseUrl = requireArguments().getString("ARG_MTL_URL")
        if (CommonUtil.notNullOrEmpty(moneyTransmitterLicenseUrl)) {
            binding.MTLLinkTV.visibility = View.VISIBLE
            binding.MTLLinkTV.setLinkTextColor(linkTextColor)
            binding.MTLLinkTV.setTextSize(helperTextSize.toFloat())
            // Turn the link text inside the license message into an anchor to the license URL
            val MTLString = getString(R.string.money_transit_license_message).replace(
                            getString(R.string.money_transit_licenses_link),
                            "<a href=\"$moneyTransmitterLicenseUrl\">${getString(R.string.money_transit_licenses_link)}</a>")
            // FROM_HTML_MODE_LEGACY parses the anchor built above, and LinkMovementMethod on the
            // next line makes it respond to taps.
            binding.MTLLinkTV.text = HtmlCompat.fromHtml(MTLString, HtmlCompat.FROM_HTML_MODE_LEGACY)
            binding.MTLLinkTV.movementMethod = LinkMovementMethod.getInstance()
            CommonUtil.applyDefensiveURLSpan(binding.MTLLinkTV, authorizationClientActivityInteraction,
                            requireArguments().getBoolean("ARG_MTL_EXT_BROWSER", false))
        }
    }

    /**
     * Blank ids fail before the configured validator is asked.
     */
    private fun validateUserId(userId: String) {
        validUserId = !userId.trim().isEmpty() && signUpValidator.createUserIdValidator.isValid(userId)
    }

    private fun validateEmail(emailAddress: String) {
        if (!emailAddress.trim().isEmpty()) {
            validEmail = (emailAddress.length < 256 && emailAddress.length > 4 && !emailAddress.contains(" ") && !emailAddress.contains("\t")
                            && signUpValidator.emailAddressValidator.isValid(emailAddress))
            if (validEmail) {
                if (shouldShowConfirmEmailAddress()) {
                    if (binding.emailEditText.isTextChangedByUser) {
                        if (!fieldHasPrefilledUserId(binding.emailEditText)) {
                            binding.confirmEmailLayout.visibility = View.VISIBLE
                        }
                    }
                    if (binding.confirmEmailEditText.hasText()) {
                        validateConfirmEmail(binding.confirmEmailEditText.text.toString())
                    }
                }
            }
        } else {
            validEmail = false
        }
    }

    private fun validateConfirmEmail(confirmEmail: String?) {
        if (!validEmail) {
            validConfirmEmail = false
            return
        }
        var email = ""
        try {
            email = binding.emailEditText.text.toString()
        } catch (ignored: Exception) {
        }
        if (confirmEmail != null) {
            validConfirmEmail = email.trim().equals(confirmEmail.trim(), ignoreCase = true)
        } else {
            validConfirmEmail = false
        }
    }

    private fun onConfirmEmailFocusOut() {
        binding.confirmEmailTV.setTextColor(labelTextColor)
        validateConfirmEmailField()
    }

    /**
     * Valid when not blank and 2 to 63 characters long. Example: a two-letter answer passes and a
     * single letter fails.
     */
    private fun validateSecurityAnswer(securityQuestionAnswer: String) {
        validSecurityQuestionAnswer = (!securityQuestionAnswer.isBlank() &&
                        securityQuestionAnswer.length > 1 &&
                        securityQuestionAnswer.length < 64)
    }

    private fun isPhoneVerificationForced(): Boolean {
        return hasRequiredBundle() && requireArguments().getBoolean("ARG_SIGNUP_FORCE_PHONE_VERIFICATION")
    }

    private fun isHiddenConfirmPassword(): Boolean {
        return if (!hasRequiredBundle()) false else requireArguments().getBoolean("ARG_HIDE_CONFIRM_PASSWORD", false)
    }

    /**
     * Whitespace is stripped before counting. US needs exactly 5 characters. CA needs 6 characters
     * alternating letter and digit, starting with a letter. Any other country never passes.
     * Example: A1B 2C3 becomes A1B2C3 and reaches 6 matches.
     */
    private fun validatePostal(s: String) {
        val noFormatting = s.replace("\\s+".toRegex(), "")
        validPostal = false
        if (CommonUtil.notNullOrEmpty(s)) {
            if (addressCountry.equals("US", ignoreCase = true)) {
                if (noFormatting.length == 5) {
                    validPostal = true
                }
            } else if (addressCountry.equals("CA", ignoreCase = true)) {
                if (noFormatting.length == 6) {
                    // Canadian postal codes alternate letter and digit
                    var match = 0
                    // Even positions must be letters and odd ones digits. The loop stops at the
                    // first mismatch, leaving match below 6.
                    for (i in 0..5) {
                        if (i % 2 == 0) {
                            if (Character.isLetter(noFormatting[i])) {
                                match++
                            } else {
                                break
                            }
                        } else {
                            if (Character.isDigit(noFormatting[i])) {
                                match++
                            } else {
                                break
                            }
                        }
                    }
                    if (match == 6) {
                        validPostal = true
                    }
                }
            }
        } else {
            validPostal = false
        }
    }

    /**
     * True only when a prefilled id exists, the field has text and that text equals the prefilled
     * id ignoring case.
     */
    private fun fieldHasPrefilledUserId(textEditField: TypeFacedEditText): Boolean {
        val prefilledUserId = requireArguments().getString("ARG_PREFILLED_USER_ID")
        return if (CommonUtil.notNullOrEmpty(prefilledUserId) && textEditField.hasText()) {
            textEditField.text.toString().equals(prefilledUserId, ignoreCase = true)
        } else {
            false
        }
    }

    /**
     * The disabled state uses a passive alpha from a fraction resource; enabling restores full
     * opacity.
     */
    fun setCreateAccountButtonEnabled(shouldEnable: Boolean) {
        if (shouldEnable) {
            binding.signUpButton.alpha = 1.0.toFloat()
        } else {
            binding.signUpButton.alpha = this.getResources().getFraction(R.fraction.primary_button_passive_alpha, 1, 1)
        }
        binding.signUpButton.isEnabled = shouldEnable
    }

    /**
     * Locks the button, stops validation and packs a SignUpDataObject. The normal flow adds every
     * form field, and every flow adds the phone data, the consent and the flow type. The object
     * goes into a bundle for the background task fragment, unless the testing configuration skips
     * account creation.
     */
    private fun createAccount() {
        setCreateAccountButtonEnabled(false)
        // cancel any ongoing availability check tasks that are currently in progress
        cancelValidationAsyncTasks()

        var securityQuestion: String? = null
        val securityQuestionMetaData = getListOfSecurityQuestionMetaData(requireActivity())
        if (requireArguments().getBoolean("ARG_SHOW_SECURITY_QUESTION")) {
            // The spinner holds short texts, so the full question is found by matching the
            // selected short text against each pair's value; if several match, the last one wins.
            for ((key, value) in securityQuestionMetaData) {
                if (binding.securityQuestionsSpinner.selectedItem.toString() == value) {
                    securityQuestion = key
                }
            }
        }
        val signUpDataObject = SignUpDataObject()
        // A NullPointerException anywhere while packing aborts the request after logging.
        try {
            // email, password and the other form fields are not collected in the minimal flow
            if (signUpFlowType != SignUpConfiguration.SignUpFlowType.MINIMAL) {
                signUpDataObject.email = binding.emailEditText.getText().toString().trim()
                signUpDataObject.username = getEffectiveUserIdFromUI()
                signUpDataObject.password = binding.createPasswordView.getPassword()

                // set the selected security question
                signUpDataObject.securityQuestion = securityQuestion

                signUpDataObject.formattedNationalNumber = binding.phoneInputView.getFormattedNationalNumber()

                if (shouldShowSecurityQuestion()) {
                    signUpDataObject.securityQuestionAnswer = binding.securityAnswerEditText.getText().toString().trim()
                }

                if (selectedCountry != null) {
                    signUpDataObject.country = selectedCountry
                }

                // Postal is sent only when its layout is visible.
                if (binding.postalLayout.visibility == View.VISIBLE) {
                    signUpDataObject.postal = binding.postalEditText.getText().toString().trim()
                }
            }

            // set phoneList provided, if any
            if (requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED") != null) {
                signUpDataObject.defaultPhoneList = requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")
            }
            // A phone number is sent only when something was typed. Verification flags are set
            // only when the phone view says to verify, and countries without SMS force both off.
            if (binding.phoneInputView.getFormattedNationalNumber().length > 0) {
                signUpDataObject.phoneNumber = binding.phoneInputView.getUnformattedNumberWithCountryCode()
            }
            if (binding.phoneInputView.shouldVerifyPhone()) {
                if (binding.phoneInputView.doesSelectedCountrySupportSms()) {
                    signUpDataObject.isPhoneVerificationRequired = binding.phoneInputView.isVerificationRequired
                    signUpDataObject.forcePhoneVerifications = binding.phoneInputView.isVerificationForced
                } else {
                    Logger.getInstance().logInfo("Selected country does not support SMS so overriding verification")
                    signUpDataObject.isPhoneVerificationRequired = false
                    signUpDataObject.forcePhoneVerifications = false
                }
            }

            // The consent fields are set only when the switch was shown.
            signUpDataObject.isOneIntuitAccountConsent = useOneIntuitAccountExperience()

            if (isMarketingConsentShown) {
                signUpDataObject.isMarketingConsentShown = true
                signUpDataObject.isMarketingConsentGiven = isMarketingConsentConsented
                signUpDataObject.marketingConsentCountry = localeCountry
            }

            // The flow type is read from the arguments, which onCreate keeps in step with
            // signUpFlowType.
            signUpDataObject.flowType = requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType?
        } catch (e: NullPointerException) {
            Logger.getInstance().logError("Failed to create account due to missing info")
            return
        }

        // Scopes and namespace come from the client; the cast expects the scopes to be an
        // ArrayList.
        if (requireActivity().getIntent() != null) {
            signUpDataObject.scopes = authorizationClientActivityInteraction.getAuthorizationClient().scopes as ArrayList<String>?
            signUpDataObject.namespaceId = authorizationClientActivityInteraction.getAuthorizationClient().namespaceId
        }

        authorizationClientActivityInteraction.dismissKeyboard()

        val signUpAsyncBackgroundTaskFragmentBundle = Bundle()
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_DATA_OBJECT", signUpDataObject)

        // If testing configuration specifies to skip account creation, then stop execution
        if (authorizationClientActivityInteraction.getAuthorizationClient().testingConfiguration.skipAccountCreation) {
            return
        }

        startSignUpAsyncBackgroundTaskFragment(signUpAsyncBackgroundTaskFragmentBundle, this)
    }

    /**
     * Like createAccount, but without security question, country, postal or consent fields. The
     * bundle also carries the mode and skipFidoSuggestionPrompt, and no testing flag stops the
     * request.
     */
    private fun updateAccount() {
        setCreateAccountButtonEnabled(false)
        cancelValidationAsyncTasks()

        val signUpDataObject = SignUpDataObject()
        try {
            signUpDataObject.email = binding.emailEditText.getText().toString().trim()

            signUpDataObject.username = getEffectiveUserIdFromUI()

            signUpDataObject.password = binding.createPasswordView.getPassword()

            if (requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED") != null) {
                signUpDataObject.defaultPhoneList = requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")
            }
            if (binding.phoneInputView.getFormattedNationalNumber().length > 0) {
                signUpDataObject.phoneNumber = binding.phoneInputView.getUnformattedNumberWithCountryCode()
            }
            if (binding.phoneInputView.shouldVerifyPhone()) {
                if (binding.phoneInputView.doesSelectedCountrySupportSms()) {
                    signUpDataObject.isPhoneVerificationRequired = binding.phoneInputView.isVerificationRequired
                    signUpDataObject.forcePhoneVerifications = binding.phoneInputView.isVerificationForced
                } else {
                    Logger.getInstance().logInfo("Selected country does not support SMS so overriding verification")
                    signUpDataObject.isPhoneVerificationRequired = false
                    signUpDataObject.forcePhoneVerifications = false
                }
            }
        } catch (e: NullPointerException) {
            Logger.getInstance().logError("Failed to update account due to missing info")
            return
        }

        authorizationClientActivityInteraction.dismissKeyboard()

        val signUpAsyncBackgroundTaskFragmentBundle = Bundle()
        // The mode is sent along so the background task can tell an update from a creation.
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_DATA_OBJECT", signUpDataObject)
        signUpAsyncBackgroundTaskFragmentBundle.putSerializable("ARG_SIGN_UP_MODE", signUpMode)
        signUpAsyncBackgroundTaskFragmentBundle.putBoolean("ARG_SKIP_FIDO_SUGGESTION_PROMPT", skipFidoSuggestionPrompt)

        startSignUpAsyncBackgroundTaskFragment(signUpAsyncBackgroundTaskFragmentBundle, this)
    }

    /**
     * Reports only whether the phone field had text and whether it was autofilled.
     */
    override fun onPhoneFocusOut(text: CharSequence, wasAutoFilled: Boolean) {
        broadcastFocusOutMetricsEvent("Phone", text, wasAutoFilled)
    }

    override fun backButtonClicked(backButton: ImageButton?) {
        performBackAction(false)
    }

    /**
     * Whether any arguments were supplied to this fragment
     */
    private fun hasRequiredBundle(): Boolean {
        return getArguments() != null && !getArguments()!!.isEmpty()
    }

    /**
     * Cancels all work first. In account update mode a confirmation dialog is shown and
     * onClick(AlertDialogFragment, …) finishes the job. Otherwise the screen finishes and a cancel
     * or back broadcast is sent, depending on where the request came from.
     */
    private fun performBackAction(isFromCancelButton: Boolean) {
        // cancel all async tasks in SignUpFragment + SignUpAsyncBackgroundTaskFragment
        cancelAllAsyncTasks()
        metricsContext.broadcastTap("Cancel")

        if (signUpMode == SignUpConfiguration.SignUpMode.ACCOUNT_UPDATE) {
            // in account update mode, ask the user to confirm cancelling
            val alertDialogFragmentBundle = Bundle()
            alertDialogFragmentBundle.putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.alert_dialog_cancel_account_creation_title)
            alertDialogFragmentBundle.putInt("ARG_ALERT_DIALOG_MESSAGE_RES_ID", R.string.alert_dialog_cancel_account_creation_message)
            alertDialogFragmentBundle.putInt("ARG_ALERT_NEGATIVE_BUTTON_LABEL_RES_ID", R.string.alert_dialog_cancel_account_creation_button)
            alertDialogFragmentBundle.putInt("ARG_ALERT_POSITIVE_BUTTON_LABEL_RES_ID", R.string.alert_dismiss)

            authorizationClientActivityInteraction.presentAlertDialog(alertDialogFragmentBundle, this, "CancelAccountCreation")
        } else {
            dismissKeyboardAndGoBack()
            authorizationClientActivityInteraction.activityShouldFinish(this)

            if (isFromCancelButton) {
                authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_CANCEL"))
            } else {
                authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_BACK_BUTTON"))
            }
        }
    }

    /**
     * False without arguments. With arguments, a missing key falls back to the default
     * SignUpConfiguration.
     */
    private fun shouldShowSecurityQuestion(): Boolean {
        if (!hasRequiredBundle()) {
            return false
        }

        val signUpConfiguration = SignUpConfiguration()
        return requireArguments().getBoolean("ARG_SHOW_SECURITY_QUESTION", signUpConfiguration.isDisplaySecurityQuestionAndAnswer)
    }

    /**
     * Without arguments consent is treated as requested; with arguments the key must be set to
     * true.
     */
    private fun shouldShowMarketingPreferenceConsent(): Boolean {
        if (!hasRequiredBundle()) {
            return true
        }

        val showMarketingPreference = requireArguments().getBoolean("ARG_SHOW_MARKETING_PREFERENCE_CONSENT ", false)
        Logger.getInstance().logDebug("showMarketingPreference = $showMarketingPreference")
        return showMarketingPreference
    }

    /**
     * Besides answering, this sets the user ID layout's visibility on every call, so each caller
     * also re-applies that visibility.
     */
    private fun shouldShowUserId(): Boolean {
        // user ID is never shown in the minimal flow
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return false
        }

        if (!hasRequiredBundle()) {
            return false
        }

        // fall back to the default configuration if the bundle value is not set
        val signUpConfiguration = SignUpConfiguration()
        val showUserId = requireArguments().getBoolean("ARG_SHOW_USER_ID", signUpConfiguration.isDisplayUserName)

        // show or hide the user id field
        if (showUserId) {
            binding.userIdLayout.visibility = View.VISIBLE
        } else {
            binding.userIdLayout.visibility = View.GONE
        }

        Logger.getInstance().logDebug("shouldShowUserId=$showUserId")
        return showUserId
    }

    private fun shouldShowConfirmEmailAddress(): Boolean {
        // confirm email address field is never shown in the minimal flow
        if (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL) {
            return false
        }

        // by default, we show confirm email address field if bundle value is not set
        return requireArguments().getBoolean("ARG_SHOW_CONFIRM_EMAIL_ADDRESS", true)
    }

    /**
     * Removing the key listener blocks typing, and clearing both focus flags keeps the field from
     * being focused. reEnableEffectiveUserIdFieldIfNeeded undoes the enabled and focus flags.
     */
    private fun disableEditTextField(editTextField: EditText) {
        editTextField.setKeyListener(null)
        editTextField.setEnabled(false)
        editTextField.isFocusable = false
        editTextField.setFocusableInTouchMode(false)
    }

    /**
     * Removes the read-only argument so reconfiguring does not lock the field again, re-wires the
     * effective user id field and marks it invalid. A field that had been disabled is enabled,
     * made focusable, given a plain text input type and an error mark.
     */
    private fun reEnableEffectiveUserIdFieldIfNeeded() {
        var effectiveUserIdTextEditField: TypeFacedEditText?
        requireArguments().remove("ARG_USER_ID_READ_ONLY")

        if (shouldShowUserId()) {
            effectiveUserIdTextEditField = binding.userIdEditText
            configureUserIdEditText()
            validUserId = false
        } else {
            effectiveUserIdTextEditField = binding.emailEditText
            configureEmailAddressEditText()
            validEmail = false
        }

        // Only a field locked by the read-only path is disabled, so editable fields skip this
        // block.
        if (!effectiveUserIdTextEditField.isEnabled()) {
            effectiveUserIdTextEditField.setEnabled(true)
            effectiveUserIdTextEditField.isFocusable = true
            effectiveUserIdTextEditField.setFocusableInTouchMode(true)

            effectiveUserIdTextEditField.setInputType(InputType.TYPE_CLASS_TEXT)
            applyCheckMarkToTextField(effectiveUserIdTextEditField, BaseAuthorizationClientActivityFragment.EditTextFieldErrorDisplayState.ERROR)
        }
    }

    /**
     * Writes the trimmed ARG_PREFILLED_USER_ID into the field unless the user has already left the
     * field with a different value.
     */
    private fun prefillUserIdIfApplicable(effectiveUserIdField: TypeFacedEditText) {
        if (prefilledUserIdOverridden) {
            return
        }

        val prefilledUserId = requireArguments().getString("ARG_PREFILLED_USER_ID")
        if (CommonUtil.notNullOrEmpty(prefilledUserId)) {
            effectiveUserIdField.setText(prefilledUserId!!.trim())
        }
    }

    /**
     * Postal counts as required only when the argument asks for it and the postal layout is
     * visible for the current country.
     */
    private fun postalRequired(): Boolean {
        return (hasRequiredBundle() && requireArguments().getBoolean("ARG_REQUIRE_POSTAL")
                && (binding.postalLayout.visibility == View.VISIBLE))
    }

    private fun isPhoneNumberRequired(): Boolean {
        // if phone verification is forced, phone number is required
        return (hasRequiredBundle()
                && (requireArguments().getBoolean("ARG_REQUIRE_PHONENUMBER")
                || this.isPhoneVerificationForced()))
    }

    /**
     * Defaults to true when arguments exist but the key is absent, and is false without arguments.
     */
    private fun useOneIntuitAccountExperience(): Boolean {
        return hasRequiredBundle() && requireArguments().getBoolean("ARG_ONE_INTUIT_ACCOUNT_EXPERIENCE", true)
    }

    /**
     * Falls back to applicationDisplayName when no group name is given.
     */
    private val offeringGroupName: String
        get() {
            var offeringGroupName: String? = null
            if (hasRequiredBundle()) {
                offeringGroupName = requireArguments().getString("ARG_OFFERING_GROUP_NAME")
            }

            return if (offeringGroupName != null) offeringGroupName else this.applicationDisplayName
        }

    /**
     * Without arguments the name comes from appNameFromInfo; with arguments it comes from the
     * app-name argument or the default product name string.
     */
    override val applicationDisplayName: String
        get() {
            val productName = if (hasRequiredBundle()) requireArguments().getString("ARG_ONE_INTUIT_ACCOUNT_APP_NAME", getString(R.string.default_product_name)) else appNameFromInfo

            return productName
        }

    /**
     * Does everything cancelValidationAsyncTasks does and also removes the background sign-up task
     * fragment.
     */
    private fun cancelAllAsyncTasks() {
        Logger.getInstance().logVerbose("Canceling all async tasks in SignUpFragment")

        // disable availability check (of username/email) tasks (and set the internal flag)
        disableInlineValidationAsyncTasks()

        // cancel sign up async task
        removeOldAsyncFragment(SignUpAsyncBackgroundTaskFragment::class.java.name)

        // cancel pending validation tasks
        cancelValidationAsyncTasks()
    }

    /**
     * Turns the network gate off and cancels any running username availability job.
     */
    private fun cancelValidationAsyncTasks() {
        Logger.getInstance().logVerbose("Canceling async validation tasks in SignUpFragment")

        // disable availability check (of username/email) tasks (and set the internal flag)
        disableInlineValidationAsyncTasks()

        // cancel the username availability check job
        authorizationClientActivityInteraction.getAuthorizationClient().cancelCheckUsernameAvailabilityJobInternal()
    }

    private fun disableInlineValidationAsyncTasks() {
        Logger.getInstance().logVerbose("Disabling inline validation async tasks in SignUpFragment")
        shouldExecuteValidationTasks = false
    }

    private fun enableInlineValidationAsyncRequests() {
        Logger.getInstance().logVerbose("Enabling inline validation async tasks in SignUpFragment")
        shouldExecuteValidationTasks = true
    }

    /**
     * Reads the argument rather than signUpFlowType; onCreate keeps the two in step when it
     * downgrades the flow.
     */
    private fun isMigrationMode(): Boolean {
        return (requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType?) == SignUpConfiguration.SignUpFlowType.MIGRATION
    }

    /**
     * Same field choice as shouldShowUserId, which also re-applies the user ID layout's
     * visibility.
     */
    private fun getEffectiveUserIdFromUI(): String {
        return (
            if (shouldShowUserId())
                binding.userIdEditText.text.toString()
            else
                binding.emailEditText.text.toString()
            ).trim()
    }

    /**
     * Reports only whether the field had text, never the text itself.
     */
    private fun broadcastFocusOutMetricsEvent(elementId: String, elementValue: CharSequence, wasAutoFilled: Boolean) {
        metricsContext.broadcastFieldFocusOut(elementId, elementValue.isNotEmpty(), wasAutoFilled)
    }

    /**
     * Handles the two stacked buttons of the username-unavailable alert. The sign-in button leaves
     * for the sign-in screen. The other refocuses the effective user id field and makes it
     * editable again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.stacked_button_0 -> { // Duplicate User Sign In Button
                broadcastMetricsEvent("Account Already Exists", "Sign In Button", null, null, "dom", "click")
                toSignIn("Duplicate User Sign In Button")
            }
            R.id.stacked_button_1 -> { // Choose a different ID Button
                broadcastMetricsEvent("Account Already Exists", "Choose a different ID Button", null, null, "dom", "click")
                if (shouldShowUserId()) {
                    binding.userIdEditText.requestFocus()
                } else {
                    binding.emailEditText.requestFocus()
                }
                reEnableEffectiveUserIdFieldIfNeeded()
            }
        }
    }

    /**
     * Null entries in additionalMetrics are dropped, and screen id and category are always set.
     * Element id, value and text are added only when present, and the value first passes through
     * CommonUtil.getAnalyticsElementValue.
     */
    private fun broadcastMetricsEvent(screenId: String, metricsUIElementId: String?, metricsUIElementValue: CharSequence?, metricsUIElementText: String?, eventCategory: String, eventType: String, additionalMetrics: Map<MetricsAttributeName, String> = emptyMap()) {
        val dataValues = mutableMapOf<MetricsAttributeName, String>()

        dataValues.putAll(additionalMetrics.filterNotNull())

        dataValues[MetricsAttributeName.SCREEN_ID] = screenId

        if (!metricsUIElementId.isNullOrEmpty()) {
            dataValues[MetricsAttributeName.UI_ELEMENT_ID] = metricsUIElementId
        }

        if (metricsUIElementValue != null) {
            dataValues[MetricsAttributeName.UI_ELEMENT_VALUE] = CommonUtil.getAnalyticsElementValue(metricsUIElementValue).toString()
        }

        if (!metricsUIElementText.isNullOrEmpty()) {
            dataValues[MetricsAttributeName.UI_ELEMENT_TEXT] = metricsUIElementText
        }

        dataValues[MetricsAttributeName.EVENT_CATEGORY] = eventCategory

        MetricsEventBroadcaster.broadcastEvent(eventType, dataValues, offeringId)
    }

    /**
     * Any dialog carrying ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE first re-enables the user id
     * field. The dialog is then identified by its title resource, and only the
     * cancel-account-creation dialog has handling.
     */
    override fun onClick(dialogFragment: AlertDialogFragment, dialogArguments: Bundle, whichButtonClicked: Int) {
        if (dialogArguments.getBoolean("ARG_MAKE_EFFECTIVE_USER_ID_FIELD_EDITABLE")) {
            reEnableEffectiveUserIdFieldIfNeeded()
        }
        when (dialogArguments.getInt("ARG_ALERT_DIALOG_TITLE_RES_ID")) {
            R.string.alert_dialog_cancel_account_creation_title -> {
                when (whichButtonClicked) {
                    AlertDialog.BUTTON_POSITIVE -> {
                        // Dismiss the dialog
                        metricsContext.broadcastTap("Dismiss Account Creation Cancellation Button")
                    }

                    // Confirmed cancel: signs out asynchronously, finishes the screen, broadcasts
                    // the cancel and records the tap, without waiting for sign-out to complete.
                    AlertDialog.BUTTON_NEGATIVE -> {
                        // The application context is taken now because the fragment is finished a
                        // few lines below, and the completion handler must not depend on it.
                        val appContext = requireActivity().applicationContext
                        authorizationClient._signOutAsyncInternal(object : SignOutCompletionHandler {
                            override fun onSignOutCompleted(exception: Throwable?) {
                                val dataValues: MutableMap<MetricsAttributeName, String> = mutableMapOf()

                                dataValues[MetricsAttributeName.EVENT_CATEGORY] = "api"
                                // The HTTP status is added only for network failures.
                                if (exception is NetworkCommunicationException) {
                                    dataValues[MetricsAttributeName.SERVER_STATUS_CODE] = exception.httpStatusCode.toString()
                                }
                                dataValues[MetricsAttributeName.EVENT_CAUSE] = "SignUp Canceled"

                                MetricsEventBroadcaster.broadcastEvent("sign_out", dataValues, authorizationClient.offeringId)

                                val localBroadcastManager = LocalBroadcastManager.getInstance(appContext)
                                localBroadcastManager.sendBroadcast(Intent("ACTION_SIGN_OUT_COMPLETED"))
                            }
                        })

                        dismissKeyboardAndGoBack()
                        authorizationClientActivityInteraction.activityShouldFinish(this)
                        authorizationClientActivityInteraction.sendLocalBroadcast(Intent("ACTION_ON_SIGN_UP_CANCEL"))
                        metricsContext.broadcastTap("Cancel Account Creation Button")
                    }
                }
            }

            else -> {
            }
        }
    }

    override fun handleCreatePasswordEditorAction() {
    }

    /**
     * Shows a failure alert with no click listener.
     */
    override fun onExternalIdentitySSOInitializationFailure(exception: Exception) {
        val alertDialogArguments = Bundle().apply {
            // Title
            putInt("ARG_ALERT_DIALOG_TITLE_RES_ID", R.string.sign_up_failure)

            // Message
            putString("ARG_ALERT_DIALOG_MESSAGE_STRING_VALUE", getString(R.string.webview_error_message_text))
        }
        authorizationClientActivityInteraction.presentAlertDialog(alertDialogArguments, null, "SignUpAsyncBackgroundTaskAlertDialog")
    }

    /**
     * Returns null when building the URL throws UnsupportedEncodingException.
     */
    override fun getExternalIdentitySignInUrl(): String? {
        return try {
            authorizationClientActivityInteraction.getAuthorizationClient().retrieveGoogleSignInUrlInternal()
        } catch (e: UnsupportedEncodingException) {
            // No URL is returned when encoding fails.
            null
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
            // The configuration's bundle becomes the arguments that onCreate and the configure
            // methods read.
            return SignUpFragment().apply {
                arguments = config.bundle
            }
        }

        /**
         * Public argument keys. The methods above use the same string literals, so a key change
         * must be made in both places.
         */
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
         * Shared by every instance in the process, so the logo animation plays only once per
         * process.
         */
        private var didPlayAnimation = false
        /**
         * Request code for the hint picker launched in showSignInHintIfPossible.
         */
        @JvmField
        var RC_HINT = 1
    }
}
