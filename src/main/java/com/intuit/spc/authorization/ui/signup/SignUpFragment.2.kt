package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.intuit.iip.common.defaultAuthClient
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsAttributeName
import com.intuit.spc.authorization.analytics.putExtraData
import com.intuit.spc.authorization.biometric.BiometricUtils
import com.intuit.spc.authorization.databinding.SignUpBinding
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import java.util.LinkedHashMap

/**
 * Sign-up screen. It reads its mode, flow type and options from the fragment arguments, and it
 * reports the screen-loaded metric once per fresh creation.
 */
class SignUpFragment : BaseAuthorizationClientActivityFragment(),
    AlertDialogFragment.OnClickListener,
    View.OnClickListener,
    PhoneInputDelegate,
    SmartLockAccountSelectionHandler,
    ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {
    private var _binding: SignUpBinding? = null
    private var credentialsClient: CredentialsClient? = null
    private var errorTextColor: Int = 0
    private var helperTextSize: Int = 0
    private var inputTextColor: Int = 0
    private var labelTextColor: Int = 0
    private var linkTextColor: Int = 0
    private var marketingConsentOptOutMessage: Int = 0
    private lateinit var localeCountry: String

    private var isMarketingConsentShown = false

    private val isTextMessageVerificationSupported: Boolean = false

    private val isVoiceCallVerificationSupported: Boolean = false

    private var signUpMode: SignUpConfiguration.SignUpMode = SignUpConfiguration.SignUpMode.ACCOUNT_CREATION

    private var signUpFlowType: SignUpConfiguration.SignUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL

    private var skipFidoSuggestionPrompt: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val authClient by defaultAuthClient()

        localeCountry = CommonUtil.getCurrentLocale(requireContext()).country
        // Country is compared ignoring case, so "fr" and "FR" both select the France message.
        // Every other country gets the opt-out message.
        if (localeCountry.equals("FR", ignoreCase = true)) {
            marketingConsentOptOutMessage = R.string.marketing_consent_message_france
        } else {
            marketingConsentOptOutMessage = R.string.marketing_consent_message_opt_out
        }

        // Both flags are constant false, so this is always false and the metric below always
        // reports "false".
        val isPhoneVerificationSupported =
            isTextMessageVerificationSupported || isVoiceCallVerificationSupported

        // The picker defaults to on, so a credentials client is created unless the argument is
        // explicitly false.
        if (hasRequiredBundle() && requireArguments().getBoolean("ARG_USE_GOOGLE_CREDENTIALS_PICKER", true)) {
            credentialsClient = Credentials.getClient(requireActivity())
        }

        // A missing mode keeps ACCOUNT_CREATION. A value of another type would fail the cast.
        if (hasRequiredBundle() && requireArguments().getSerializable("ARG_SIGN_UP_MODE") != null) {
            signUpMode = requireArguments().getSerializable("ARG_SIGN_UP_MODE") as SignUpConfiguration.SignUpMode
        }

        if (hasRequiredBundle()) {
            skipFidoSuggestionPrompt = requireArguments().getBoolean("ARG_SKIP_FIDO_SUGGESTION_PROMPT", false)
        }

        // A missing flow type keeps NORMAL.
        if (hasRequiredBundle() && requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") != null) {
            signUpFlowType = requireArguments().getSerializable("ARG_SIGN_UP_FLOW_TYPE") as SignUpConfiguration.SignUpFlowType
        }

        // Reset sign up flow type if FIDO Biometric support is required but not supported
        if (authClient.testingConfiguration.requireFidoBiometricForMinimalSignUp &&
            signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL &&
            !BiometricUtils.isBiometricAuthSupported(requireContext())
        ) {
            signUpFlowType = SignUpConfiguration.SignUpFlowType.NORMAL
            // Written back into the arguments so that a recreated fragment, and anything else
            // reading this argument, sees NORMAL rather than the MINIMAL value that was passed in.
            requireArguments().putSerializable("ARG_SIGN_UP_FLOW_TYPE", signUpFlowType)
        }

        // Sends the screen-loaded metric only on first creation, so a configuration change or a
        // restore from saved state does not report the screen again.
        if (savedInstanceState == null) {
            val screenAdditionalData =  mapOf(
                MetricsAttributeName.MARKETING_CONSENT_PREFERENCE_SHOWN to
                        isMarketingConsentShown.toString(),
                MetricsAttributeName.MARKETING_CONSENT_PREFERENCE_COUNTRY to localeCountry,
                MetricsAttributeName.MINIMAL to
                        (signUpFlowType == SignUpConfiguration.SignUpFlowType.MINIMAL).toString(),
                MetricsAttributeName.BIOMETRIC_AUTH_AVAILABLE to
                        BiometricUtils.isBiometricAuthSupported(requireContext()).toString(),
                MetricsAttributeName.PHONE_VERIFICATION_SUPPORTED to isPhoneVerificationSupported.toString()
            )

            // A LinkedHashMap keeps the extra data in the order the entries were added.
            val extraData = LinkedHashMap<String, String>()
            authClient.putExtraData(extraData)

            metricsContext.broadcastScreenLoaded(screenAdditionalData, extraData)
        }
    }

    /**
     * Listeners are cleared through `binding` before `_binding` is nulled; swapping the order
     * would read the binding after it is gone.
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

    override fun onDestroy() {
        // Unbinds the custom tabs service before the base class tears the fragment down.
        externalIdentitySSOResource.unbindCustomTabsService()

        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated before the bundle check, so it is already set when this returns
        // null for a missing bundle.
        _binding = SignUpBinding.inflate(inflater, container, false)
        val rootView = binding.root
        if (!hasRequiredBundle()) {
            Logger.getInstance().logError("Failed to get required bundle in SignUpFragment\$onCreateView()")
            return null
        }
        // Saved values are restored only when the fragment is being recreated.
        if (savedInstanceState != null) {
            restoreSavedInstanceState(savedInstanceState)
        }
        updateMarginForBackButton(binding.wrapper as ViewGroup)
        with (binding.createPasswordView) {
            // Inside `with`, `this` is the create-password view, so the fragment must be named
            // explicitly for the delegate and its properties.
            setCreatePasswordDelegate(this@SignUpFragment)
            setOfferingId(this@SignUpFragment.offeringId)
            setHiddenConfirmPassword(this@SignUpFragment.isHiddenConfirmPassword)
            setScreenId("Sign Up")
        }

        // The cast throws if the view with this id inside the phone input is not a Switch.
        val mSwitch = binding.phoneInputView.findViewById<View>(R.id.verify_Switch) as Switch
        // Colors are resolved against the application context, not the fragment's own context.
        errorTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.password_error)
        labelTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.label_color)
        val helperTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.helper_color)
        inputTextColor = ContextCompat.getColor(requireActivity().applicationContext, R.color.input_color)
        // Sizes are plain integers. `setTextSize(float)` treats them as sp, so an integer of 14
        // becomes 14sp.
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

        // A missing color state list is treated the same as one with no pressed-state color.
        val textStyle = ContextCompat.getColorStateList(requireActivity().applicationContext, R.color.link_text_style)
        // Fall back to the link color when the style has no pressed-state color
        val isLinkTextColorSet = (textStyle?.getColorForState(intArrayOf(android.R.attr.state_pressed), -1) ?: -1) != -1

        // Otherwise the sign-in link keeps the color it already has from the layout.
        if (!isLinkTextColorSet) {
            binding.signInTV.setTextColor(linkTextColor)
        }

        configureFragmentView()

        return rootView
    }
}
