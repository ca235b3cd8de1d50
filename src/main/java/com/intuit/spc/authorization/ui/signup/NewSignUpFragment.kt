/*
 * Hosts a sign-up screen: it builds a form view model from the fragment's Config and the
 * authorization client's input validators, then renders either the minimal or the classic form
 * into a container view. The lifecycle callbacks share one lazily created view model. onCreate
 * seeds the device phone country code and subscribes to an autofill prompt that opens an account
 * picker, and the picker passes the chosen email back to the view model. The picker is tied to the
 * host through onAttach and onDetach and gets activity results forwarded from onActivityResult.
 * Views are bound in onViewCreated, which then sets up the logo, the subtitle link, the legal text
 * and the form.
 */
package com.intuit.spc.authorization.ui.signup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels

import com.intuit.iip.common.form.FormLayout
import com.intuit.iip.common.util.CommonUtil
import com.intuit.iip.common.util.PhoneInputUtil
import com.intuit.iip.common.util.getListOfSecurityQuestionMetaData
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.databinding.FragmentSignUpBinding
import com.intuit.spc.authorization.handshake.internal.Logger
import com.intuit.spc.authorization.ui.FragmentWithConfig
import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem
import com.intuit.spc.authorization.ui.signup.viewmodel.SignUpFormViewModel
import com.intuit.spc.authorization.ui.signup.viewmodel.SignUpFormViewModelFactory

import kotlinx.parcelize.Parcelize

class NewSignUpFragment : FragmentWithConfig<NewSignUpFragment.Config>() {

    /**
     * Flags and the optional country code list that decide which fields the form shows or
     * requires; each value is passed unchanged to the view model factory.
     */
    @Parcelize
    class Config(

        val showUsername: Boolean,
        val showConfirmPassword: Boolean,
        val showConfirmEmail: Boolean,
        val showPostalCode: Boolean,
        val showSecurityQuestionAnswer: Boolean,
        val requirePhoneNumber: Boolean,
        val isMinimalSignUp: Boolean,
        val countryCodes: List<String>?
    ) : Parcelable

    companion object {

        /**
         * fragmentConfig must be set here, before the view model is first used, because the view
         * model factory reads it.
         */
        fun newInstance(config: Config) : NewSignUpFragment {
            return NewSignUpFragment().apply {
                fragmentConfig = config
            }
        }
    }

    private lateinit var binding: FragmentSignUpBinding

    /**
     * viewModels is lazy, so this factory runs on first access, which is in onCreate;
     * fragmentConfig and requireContext() must be usable by then. The validators are passed as
     * isValid function references.
     */
    private val signUpFormViewModel: SignUpFormViewModel by viewModels {
        with (authorizationClient.signUpInputValidatorsInternal()) {

            SignUpFormViewModelFactory(
                fragmentConfig.showUsername,
                fragmentConfig.showConfirmPassword,
                fragmentConfig.showConfirmEmail,
                fragmentConfig.showPostalCode,
                fragmentConfig.showSecurityQuestionAnswer,
                fragmentConfig.requirePhoneNumber,
                fragmentConfig.isMinimalSignUp,
                fragmentConfig.countryCodes,
                getListOfSecurityQuestionMetaData(requireContext()),
                userIdValidator::isValid,
                emailAddressValidator::isValid,
                securityAnswerValidator::isValid
            )
        }
    }

    /**
     * The picker is created when the field is initialised. The callback reads the lazy view model
     * only when an email is picked, and autofills it into the form.
     */
    private val accountPicker = AccountPicker(this) { emailAddress ->
        signUpFormViewModel.autofillEmail(emailAddress)
    }

    override val fragmentLayout = R.layout.fragment_sign_up

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Initialize the phone country code
        signUpFormViewModel.setDeviceCountryCode(PhoneInputUtil.getPhoneCountryCode(requireContext()))

        // Observing with the fragment as lifecycle owner ties the subscription to the fragment's
        // lifetime rather than to its view.
        signUpFormViewModel.promptEmailAccountAutofill.observe(this) {
            accountPicker.show()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // binding is lateinit; the configure calls and the click listener below depend on it, so
        // they must run after this assignment.
        binding = FragmentSignUpBinding.bind(view)

        configureLogo()
        configureSubtitle()
        configureLegalText()
        configureSignUpForm()

        // Only a debug log line is written when canProceedToCreateAccount() returns true; nothing
        // else happens on click.
        binding.signUpButton.setOnClickListener {
            if (signUpFormViewModel.canProceedToCreateAccount()) {
                Logger.getInstance().logDebug("Proceeding to create account")
            }
        }
    }

    override fun onAttach(context: Context) {

        super.onAttach(context)
        accountPicker.attach(context)
    }

    override fun onDetach() {

        super.onDetach()
        accountPicker.detach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the picker can handle the requests it started.
        accountPicker.onActivityResult(requestCode, resultCode, data)
    }

    private fun configureLogo() {

        binding.oneIntuitAnimationView.configure(intArrayOf(OneIntuitAccountLogoItem.LOGO_ITEM_TURBOTAX.ordinal, OneIntuitAccountLogoItem.LOGO_ITEM_QUICKBOOKS.ordinal, OneIntuitAccountLogoItem.LOGO_ITEM_MINT.ordinal), applicationDisplayName, true)
        binding.oneIntuitAnimationView.visibility = View.VISIBLE
    }

    private fun configureSubtitle() {
        // Adding a learn more link after card sub title
        val subTitle = resources.getString(R.string.sign_up_subtitle_generic)

        addLearnMoreLink(subTitle, "https://help.example/questions/creating-an-account", binding.cardSubtitleTextView)
    }

    override fun addLearnMoreLink(message: String, urlSignUpLearnMore: String, view: TextView) {
        // The localized "learn more" text is wrapped in an anchor and added after the message with
        // a single space between them; legacy HTML mode turns it into clickable spans.
        val learnMoreLink = "<a href=\"" + urlSignUpLearnMore + "\">" + getString(R.string.learn_more) + "</a>"
        view.text = HtmlCompat.fromHtml("$message $learnMoreLink", HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.movementMethod = LinkMovementMethod.getInstance()
        // Runs after the text and movement method are set, so the URL spans it processes already
        // exist.
        CommonUtil.applyDefensiveURLSpan(view, authorizationClientActivityInteraction, false)
    }

    private fun configureLegalText() {
        val personStateLegalPrivacy = binding.legalPrivacyLayout.legalPrivacyTv
        val updatedOn = binding.legalPrivacyLayout.updatedOnTextView
        val licenseMsg = getString(R.string.sign_up_license_privacy)
        configureLegalLinks(personStateLegalPrivacy, updatedOn, false, licenseMsg)
    }

    private fun configureSignUpForm() {

        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // isMinimalSignUp alone picks the form; every other flag only affects the form the view
        // model builds.
        val form = when {
            fragmentConfig.isMinimalSignUp -> signUpFormViewModel.minimalSignUpForm
            else -> signUpFormViewModel.classicSignUpForm
        }
        // The callback forwards a y coordinate to the host activity so it can scroll with the flag
        // set to true.
        val formLayout = FormLayout(requireContext(), form) { yCoordinate ->
            authorizationClientActivityInteraction.scrollToYPosition(yCoordinate, true)
        }

        // The form fills the container's width and wraps its height.
        binding.formContainerLayout.addView(formLayout, layoutParams)
    }

    override fun backButtonClicked(backButton: ImageButton?) {
        // Back always finishes the activity, whatever state the form is in.
        authorizationClientActivityInteraction.activityShouldFinish(this)
    }
}
