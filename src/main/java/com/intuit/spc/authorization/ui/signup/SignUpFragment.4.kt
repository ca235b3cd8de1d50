package com.intuit.spc.authorization.ui.signup

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.browser.customtabs.CustomTabsCallback
import androidx.core.view.isVisible
import com.intuit.spc.authorization.AuthorizationClientActivity
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.SmartLockAccountSelectionHandler
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.handshake.internal.configuration.doesRegionRequireMarketingConsent
import com.intuit.spc.authorization.handshake.internal.configuration.getDefaultConsentStateForRegion
import com.intuit.spc.authorization.handshake.internal.configuration.isRegionOptOut
import com.intuit.spc.authorization.resource.ExternalIdentitySSOResource
import com.intuit.spc.authorization.ui.BaseAuthorizationClientActivityFragment
import com.intuit.spc.authorization.ui.OneIntuitAnimationView
import com.intuit.spc.authorization.ui.common.AlertDialogFragment
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.common.view.createpassword.CreatePasswordDelegate
import com.intuit.spc.authorization.ui.common.view.phoneinput.PhoneInputDelegate
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpFlowType
import com.intuit.spc.authorization.ui.signup.SignUpConfiguration.SignUpMode

class SignUpFragment : BaseAuthorizationClientActivityFragment(),
    AlertDialogFragment.OnClickListener,
    View.OnClickListener,
    PhoneInputDelegate,
    SmartLockAccountSelectionHandler,
    ExternalIdentitySSOResource.IExternalIdentitySSOClient,
    CreatePasswordDelegate {

    companion object {
        //If we've already played the animation, don't play it again in the lifetime of the application
        private var didPlayAnimation = false
    }

    private var isMarketingConsentConsented = false
    private var isMarketingConsentOptOut = false
    private var isMarketingConsentShown = false
    private var linkTextColor = 0
    private lateinit var localeCountry: String
    private var marketingConsentOptOutMessage = 0
    private var validPassword = false
    private var signUpMode = SignUpMode.ACCOUNT_CREATION
    private var signUpFlowType = SignUpFlowType.NORMAL
    private val signUpLearnMoreURL: String

    private inner class ChromeTabCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle) {
            Logger.getInstance().logDebug("navigationEvent=$navigationEvent")
        }
    }

    private fun configureLogo() {
        binding.oneIntuitAnimationView.isVisible = useOneIntuitAccountExperience()

        if (!useOneIntuitAccountExperience()) {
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
            if (authorizationClient.testingConfiguration.skipOneIntuitAnimation) {
                didPlayAnimation = true
            }

            val signUpActivity = (requireActivity() as AuthorizationClientActivity?)

            // The skip flag only marks the animation as played, so the card is shown and touch is
            // enabled straight away.
            if (didPlayAnimation) {
                binding.cardContainerLayout.isVisible = true
                requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                signUpActivity?.getBackButtonView()?.alpha = 1.0f
            } else {
                binding.cardContainerLayout.isVisible = false
                signUpActivity?.getBackButtonView()?.alpha = 0.0f
                // Touch stays blocked while the card is hidden and the animation runs; only
                // onAnimationComplete clears the flag on that path.
                requireActivity().window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                binding.oneIntuitAnimationView.setListener(object : OneIntuitAnimationView.Listener {
                    // The back button is looked up when the animation asks for it, not when the
                    // listener is set.
                    override fun getBackButtonView(): View = (requireActivity() as AuthorizationClientActivity).getBackButtonView()

                    override fun getContentView(): View = binding.cardContainerLayout

                    override fun onAnimationComplete() {
                        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                })
            }

            // If no logo items are passed, the ordinals of three fixed logo items are used. The
            // current didPlayAnimation value is passed before it is set below, so the first run
            // still animates.
            binding.oneIntuitAnimationView.configure(
                requireArguments().getIntArray("ARG_ONE_INTUIT_ACCOUNT_LOGO_ITEMS") ?: intArrayOf(
                    OneIntuitAccountLogoItem.LOGO_ITEM_TURBOTAX.ordinal,
                    OneIntuitAccountLogoItem.LOGO_ITEM_QUICKBOOKS.ordinal,
                    OneIntuitAccountLogoItem.LOGO_ITEM_MINT.ordinal
                ),
                applicationDisplayName,
                didPlayAnimation
            )

            // Set after configure so that every later instance in this process skips the
            // animation.
            didPlayAnimation = true
        } else {
            binding.oneIntuitAnimationView.isVisible = false
        }
    }

    private fun configureTitleFields() {
        if (isMigrationMode) {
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

    private fun configureOneIntuitAccountSubtitle() {
        if (signUpFlowType == SignUpFlowType.MINIMAL) {
            binding.cardTitleTV.isVisible = true
            binding.cardTitleTV.setText(R.string.sign_up_minimal_title)
            // getDimension already returns pixels, so the size is applied in PX to avoid scaling
            // it twice.
            binding.cardTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, binding.cardTitleTV.resources.getDimension(R.dimen.minimal_sign_up_title_text_size))
            // This assumes the subtitle's parent is a LinearLayout. The top margin is cleared only
            // in the minimal flow.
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

    private fun configurePhoneInputView() {
        binding.phoneInputView.apply {
            setRequired(isPhoneNumberRequired)
            setVerificationForced(isPhoneVerificationForced)

            // A missing country list becomes an empty list.
            setAppDefinedAllowedCountryIso2Codes(requireArguments().getStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED")?.toList() ?: emptyList())
            setScreenId("Sign Up")
            setOfferingId(this@SignUpFragment.offeringId)
            delegate = this@SignUpFragment

            if (signUpMode == SignUpMode.ACCOUNT_UPDATE) {
                // In account update, the stored recovery phone is prefilled and the verification
                // switch starts unchecked.
                setPhoneNumber(authorizationClientActivityInteraction.authorizationClient.secureDataInternal.getRecoveryPhoneNumber())
                uncheckVerificationSwitch()
            }
        }
    }

    private fun configureSignUpWithGoogleButton() {
        // getBoolean returns false for a missing key, so Google sign-up stays hidden unless it is
        // explicitly enabled.
        if (!requireArguments().getBoolean("ARG_USE_GOOGLE_SSO")) {
            return
        }
        // The browser tab is warmed up before any tap, so the later launch can start faster.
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

    private fun configureMarketingConsent() {
        if (signUpFlowType == SignUpFlowType.MINIMAL) {
            isMarketingConsentShown = false
        } else {
            // Forcing display only changes visibility; the opt-out and consented flags keep their
            // current values.
            if (authorizationClient.testingConfiguration.forceDisplayMarketingConsent) {
                isMarketingConsentShown = true
            } else if (shouldShowMarketingPreferenceConsent()) {
                // The switch is shown only for regions that require consent. The initial checked
                // state is the negation of the region's default consent state, and false
                // elsewhere.
                isMarketingConsentShown = localeCountry.doesRegionRequireMarketingConsent()

                isMarketingConsentOptOut = localeCountry.isRegionOptOut()

                isMarketingConsentConsented = if (localeCountry.doesRegionRequireMarketingConsent()) {
                    !localeCountry.getDefaultConsentStateForRegion()
                } else {
                    false
                }
            }
        }
        // This always runs, so the switch is explicitly hidden whenever consent is not shown.
        initMarketingConsentSwitch()
    }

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

    private fun navigateToClassicSignUp() {
        // The shared arguments are switched to the normal flow and reused, so the new activity
        // keeps every other setting. This activity then finishes.
        requireArguments().putSerializable("ARG_SIGN_UP_FLOW_TYPE", SignUpFlowType.NORMAL)
        authorizationClient.startAuthorizationClientActivity(context, SignUpConfiguration(requireArguments()))
        authorizationClientActivityInteraction.activityShouldFinish(this)
    }

    private fun initMarketingConsentSwitch() {
        if (!isMarketingConsentShown) {
            binding.marketingConsentSwitch.isVisible = false
            return
        }

        // The opt-out text comes from a resource id held in a field. Either string gets
        // offeringGroupName put into its format placeholder.
        val marketingConsentMessageRes = if (isMarketingConsentOptOut) marketingConsentOptOutMessage else R.string.marketing_consent_message
        val marketingConsentMessage = String.format(resources.getString(marketingConsentMessageRes), offeringGroupName)

        binding.marketingConsentSwitch.also {
            it.isVisible = true
            it.isChecked = isMarketingConsentConsented
            it.text = marketingConsentMessage
            // Keeps the field in step with the user's choice; the field is not read back from the
            // switch elsewhere.
            it.setOnCheckedChangeListener { _, isChecked -> isMarketingConsentConsented = isChecked }
        }
    }

    override val customTabsCallback: CustomTabsCallback
        get() = ChromeTabCallback()

    override fun getUserId(): String? = effectiveUserIdFromUI

    override val isEmailUserId: Boolean
        get() = !binding.userIdLayout.isShown

    override fun onPasswordChanged(isValid: Boolean) {
        validPassword = isValid
    }

    override fun handlePhoneEditorAction(fldType: BaseAuthorizationClientActivityFragment.EditFieldType): Boolean {
        Logger.getInstance().logInfo("handleEditorAction called: fieldType=$fldType")

        onEditorAction(fldType)

        // The sign-up attempt follows the normal editor handling. Returning true marks the
        // keyboard action as consumed.
        validateFormAndTrySignUp("Keyboard")
        return true
    }
}
