package com.intuit.spc.authorization.ui

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.intuit.iip.common.util.CommonUtil
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.custom.widget.TypeFacedEditText
import com.intuit.iip.fido.android.FidoSuggestBiometricFragment
import com.intuit.spc.authorization.ui.signup.SignUpAsyncBackgroundTaskFragment
import com.intuit.spc.authorization.ui.welcomeback.CheckContactInfoStatusAsyncBackgroundTaskFragment

/**
 * Base of the screens that [com.intuit.spc.authorization.AuthorizationClientActivity] hosts: gives
 * them the host and the client they work on.
 */
abstract class BaseAuthorizationClientActivityFragment : Fragment() {

    lateinit var authorizationClientActivityInteraction: AuthorizationClientActivityInteraction

    open val authorizationClient: AuthorizationClient
        get() = authorizationClientActivityInteraction.getDefaultAuthorizationClient()

    val offeringId: String?
        get() = authorizationClient.offeringId

    override fun onAttach(context: Context) {
        super.onAttach(context)
        authorizationClientActivityInteraction = context as? AuthorizationClientActivityInteraction
            ?: throw ClassCastException("${context.javaClass.name} must implement AuthorizationClientActivityInteraction")
    }

    /** The host's back button (or the system back) was pressed on this screen: by default it goes back one screen. */
    open fun backButtonClicked(backButton: ImageButton?) {
        authorizationClientActivityInteraction.dismissKeyboard()
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            authorizationClientActivityInteraction.activityShouldFinish(this)
        }
    }

    /** The form fields whose keyboard action a screen handles. */
    enum class EditFieldType {
        EMAIL,
        CONFIRMEMAIL,
        USERID,
        SECURITYQUESTIONANSWER,
        PHONE
    }

    /** How a form field shows its check: plain, in error, passed, or with a warning. */
    enum class EditTextFieldErrorDisplayState {
        DEFAULT,
        ERROR,
        PASSED,
        WARNING
    }

    /** The host app's name, as its manifest labels it. */
    val appNameFromInfo: String
        get() = requireContext().applicationInfo.loadLabel(requireContext().packageManager).toString()

    /** The product name the screen shows. */
    open val applicationDisplayName: String
        get() = appNameFromInfo

    val isTargetFragmentNotNullAndAttached: Boolean
        @Suppress("DEPRECATION")
        get() = CommonUtil.isFragmentNotNullAndAttached(targetFragment)

    /** Leaves room at the top of [wrapper] for the host's back button when it shows. */
    fun updateMarginForBackButton(wrapper: ViewGroup) {
        if (authorizationClientActivityInteraction.getBackButtonView().visibility == View.VISIBLE) {
            val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
            wrapper.setPadding(wrapper.paddingLeft, wrapper.paddingTop + margin, wrapper.paddingRight, wrapper.paddingBottom)
        }
    }

    /** Shows the host app's own logo [logoResId] in [logoView] instead of the product logo bar. */
    fun configureLegacyLogo(logoResId: Int, wrapper: View, logoView: ImageView) {
        logoView.setImageResource(logoResId)
        logoView.visibility = View.VISIBLE
    }

    /** [message] followed by a "Learn more" link to [url]. */
    open fun addLearnMoreLink(message: String, url: String, view: TextView) {
        view.text = HtmlCompat.fromHtml("$message <a href=\"$url\">${getString(R.string.learn_more)}</a>", HtmlCompat.FROM_HTML_MODE_LEGACY)
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    /** Only the "Learn more" link to [url]. */
    fun setLearnMoreLink(url: String, view: TextView) = addLearnMoreLink("", url, view)

    /**
     * [legalMessage] with its two placeholders filled by links to the licence agreement and the
     * privacy statement of the flow; [updatedOnTextView] is not used by this build.
     */
    fun configureLegalLinks(legalTextView: TextView, updatedOnTextView: TextView, shouldReportAnalytics: Boolean, legalMessage: String) {
        val license = "<a href=\"${authorizationClientActivityInteraction.getLicenseUrl()}\">${getString(R.string.license_agreement)}</a>"
        val privacy = "<a href=\"${authorizationClientActivityInteraction.getPrivacyUrl()}\">${getString(R.string.privacy_statement)}</a>"
        legalTextView.setText(HtmlCompat.fromHtml(String.format(legalMessage, license, privacy), HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
        legalTextView.movementMethod = LinkMovementMethod.getInstance()
        CommonUtil.applyDefensiveURLSpan(legalTextView, authorizationClientActivityInteraction, shouldReportAnalytics)
        updatedOnTextView.visibility = View.GONE
    }

    /**
     * The row under [editText] that shows its message, made from [layout] and put below the field
     * the first time, or again when another layout is asked for; [rows] keeps each field's row.
     */
    fun getEditTextFieldErrorRow(
        editText: TypeFacedEditText,
        rows: HashMap<TypeFacedEditText, LinearLayout>,
        root: View,
        @LayoutRes layout: Int = R.layout.edit_text_error_layout
    ): LinearLayout {
        val parent = editText.parent as ViewGroup
        rows[editText]?.let { row ->
            if (row.tag == layout) return row
            parent.removeView(row)
        }
        val row = LayoutInflater.from(root.context).inflate(layout, parent, false) as LinearLayout
        row.tag = layout
        parent.addView(row, parent.indexOfChild(editText) + 1)
        rows[editText] = row
        return row
    }

    fun dismissKeyboardAndGoBack() {
        authorizationClientActivityInteraction.dismissKeyboard()
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        }
    }

    /** Ends the background task fragment added under [tag], if one is there. */
    fun removeOldAsyncFragment(tag: String) {
        parentFragmentManager.findFragmentByTag(tag)?.let {
            parentFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /** Starts the request that creates the account from the form in [targetFragment]. */
    fun startSignUpAsyncBackgroundTaskFragment(arguments: Bundle, targetFragment: Fragment) {
        val tag = SignUpAsyncBackgroundTaskFragment::class.java.name
        removeOldAsyncFragment(tag)
        arguments.putBoolean("ARG_NOT_FROM_APPKILL_RESTORE", true)
        val taskFragment = SignUpAsyncBackgroundTaskFragment()
        taskFragment.arguments = arguments
        @Suppress("DEPRECATION") taskFragment.setTargetFragment(targetFragment, 0)
        parentFragmentManager.beginTransaction().add(taskFragment, tag).commitAllowingStateLoss()
    }

    /**
     * After a sign-in's challenges passed (the user's tokens are stored): the contact-info check,
     * which shows the welcome-back screen when the server asks the user to confirm or update their
     * contact info, and otherwise ends the flow signed in.
     */
    fun startCheckContactInfoStatusAsyncBackgroundTaskFragment(scopes: ArrayList<String>, phoneCountries: ArrayList<String>) {
        val tag = CheckContactInfoStatusAsyncBackgroundTaskFragment::class.java.name
        removeOldAsyncFragment(tag)
        val taskFragment = CheckContactInfoStatusAsyncBackgroundTaskFragment()
        taskFragment.arguments = Bundle().apply {
            putBoolean("ARG_NOT_FROM_APPKILL_RESTORE", true)
            putStringArrayList(CheckContactInfoStatusAsyncBackgroundTaskFragment.ARG_SCOPES, scopes)
            putStringArrayList("ARG_PHONE_COUNTRIES_LIST_PROVIDED", phoneCountries)
        }
        parentFragmentManager.beginTransaction().add(taskFragment, tag).commitAllowingStateLoss()
    }

    /** The user is signed in: the biometric suggestion where the client asks for it, else the flow ends signed in. */
    fun proceedToPostSignInTasks(username: String?, scopes: Collection<String>?) {
        if (authorizationClient.shouldSuggestBiometricAuthInternal()) {
            authorizationClientActivityInteraction.pushFragmentOntoStack(FidoSuggestBiometricFragment.newInstance(), true, false)
        } else {
            com.intuit.spc.authorization.util.CommonUtil.proceedToSignedIn(username, scopes, authorizationClientActivityInteraction, this)
        }
    }

    /** The tag this screen is known by (its class name, as the host's back stack names it). */
    fun getTAG(): String = javaClass.name

    /** After the account is made: the flow ends signed up, with [infoObject] for the host app. */
    fun proceedToPostSignUpTasks(username: String?, scopes: Collection<String>?, infoObject: SignUpSignInInfoObject) =
        CommonUtil.proceedToSignedUp(username, scopes, infoObject, authorizationClientActivityInteraction, this)

    companion object {
        const val ACTION_ON_SIGN_IN_REQUESTED = "ACTION_ON_SIGN_IN_REQUESTED"
        const val ACTION_ON_SIGN_UP_BAILOUT = "ACTION_ON_SIGN_UP_BAILOUT"
    }
}
