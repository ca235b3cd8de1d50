package com.intuit.spc.authorization.ui.signin

import android.os.Bundle
import com.intuit.spc.authorization.dto.AccountFilter
import com.intuit.spc.authorization.dto.AccountIdentifierGroup
import com.intuit.spc.authorization.migration.MigrationContext
import com.intuit.spc.authorization.ui.BaseFlowConfiguration
import com.intuit.spc.authorization.ui.common.SignUpSignInBaseConfiguration

/**
 *
 * A configurable set of properties controlling behavior of the sign-in flow.
 *
 * Supports serialization to and from a [Bundle] via the `Bundle` constructor and the
 * public [getBundle] on [BaseFlowConfiguration].
 */
@Suppress("PropertyName", "unused")
class SignInConfiguration(bundle: Bundle = Bundle()) : SignUpSignInBaseConfiguration(bundle) {

    /**
     * A constant initializer, not a bundle-backed delegate, so it is never read from or written to
     * the bundle. A configuration rebuilt from any bundle still reports SIGN_IN.
     */
    public override val flowType: BaseFlowConfiguration.FlowType = BaseFlowConfiguration.FlowType.SIGN_IN

    /** An indication of the type of sign-in flow. */
    enum class SignInFlowType {

        /** No special treatment. */
        NORMAL,

        /** Used when the sign-in is being called from within the app as a re-authentication event. */
        REAUTHENTICATE,

        /** Indicates that the flow will take the user through the workforce sign-in experience */
        INTUIT_WORKFORCE
    }

    /**
     * Indicates whether the flow should start with the identifier collection view first.
     *
     * This property defaults to *false*.
     */
    var isIdentifierFirst: Boolean by BooleanPropDelegate("ARG_IS_IDENTIFIER_FIRST")

    /**
     * Indicates whether the flow should start supporting Multifactor Authentication.
     *
     * This property defaults to *false*.
     */
    var isIdentifierFirstEnhancedMFAChallengeFlow: Boolean by BooleanPropDelegate(
        "ARG_IS_IDENTIFIER_FIRST_ENHANCED_MFA_CHALLENGE_FLOW"
    )

    /**
     * A flag that indicates whether workforce sticky session sign-in is enabled.
     *
     * This property defaults to *false*.
     */
    var stickySessionForIntuitWorkForceSignInEnabled: Boolean by BooleanPropDelegate(
        "ARG_SIGNIN_INTUIT_WORKFORCE_STICKY_SESSION_ENABLED"
    )

    /**
     * A provided username/ID to prefill in sign-in flow.
     *
     * This property defaults to *null*.
     */
    var username: String? by StringPropDelegate("ARG_USER_NAME").deletable()

    /**
     * Indicates whether the username in the sign-in form is read-only, e.g. if provided in
     * [setUsername] and the user should be prohibited from editing it.
     *
     * This property defaults to *false*.
     */
    var isUsernameReadOnly: Boolean by BooleanPropDelegate("ARG_USERNAME_READ_ONLY")

    /**
     * Indicates whether to hide the "create an account" area of the sign-in form.
     *
     * This property defaults to *false*.
     */
    var isCreateAccountHidden: Boolean by BooleanPropDelegate("ARG_HIDE_CREATE_ACCOUNT")

    /**
     * Indicates whether to use an external browser to open Legal links, e.g. Privacy Policy.
     *
     * This property defaults to *false*.
     */
    var useExternalBrowserForLegalLinks: Boolean by BooleanPropDelegate("ARG_USE_BROWSER")

    /**
     * Indicates the type of sign-in flow being used, one of [NORMAL][SignInFlowType.NORMAL],
     * [REAUTHENTICATE][SignInFlowType.REAUTHENTICATE] or
     * [INTUIT_WORKFORCE][SignInFlowType.INTUIT_WORKFORCE].
     *
     * This property defaults to [NORMAL][SignInFlowType.NORMAL].
     */
    var signInFlowType: SignInFlowType by SerializablePropDelegate("ARG_SIGN_IN_FLOW_TYPE", SignInFlowType.NORMAL)
    
    /**
     * Specifies a custom list of country codes for phone number input in the sign-in form.
     *
     * This property defaults to *null*.
     */
    var defaultPhoneNumberCountryCodes: ArrayList<String>? by StringArrayListPropDelegate(
        "ARG_PHONE_COUNTRIES_LIST_PROVIDED"
    )

    /**
     * The authority name of the external logging content provider for the UI flows.
     *
     * This property defaults to *null*.
     */
    var loggingProviderAuthority: String? by StringPropDelegate("ARG_LOGGING_PROVIDER_AUTHORITY")

    /**
     * Stored as a Parcelable under its key, so it travels with the bundle returned by getBundle.
     */
    var migrationContext: MigrationContext? by ParcelablePropDelegate("ARG_MIGRATION_CONTEXT")

    /**
     * Indicates whether to display the Sign Up option.
     *
     * This property defaults to *false*.
     */
    var displaySignUpOption: Boolean by BooleanPropDelegate("ARG_DISPLAY_SIGNUP_OPTION")

    /**
     * Indicates whether to display the Cancel button.
     *
     * This property defaults to *false*.
     */
    var displayCancelOption: Boolean by BooleanPropDelegate("ARG_SIGNIN_DISPLAY_CANCEL_OPTION")

    /**
     * A flag that indicates whether the sign-in with google feature is enabled.
     *
     * This property defaults to *false*.
     */
    var displaySignInWithGoogleOption: Boolean by BooleanPropDelegate("ARG_USE_GOOGLE_SSO")

    /**
     * Overrides the text of the Sign In title on the Sign In screen.
     *
     * This property defaults to *null*.
     */
    var titleOverride: String? by StringPropDelegate("ARG_SIGNIN_TITLE_OVERRIDE").deletable()

    /**
     * Overrides the text of the Sign In subtitle on the Sign In screen.
     *
     * This property defaults to *null*.
     */
    var subtitleOverride: String? by StringPropDelegate("ARG_SIGNIN_SUBTITLE_OVERRIDE").deletable()

    /**
     * Overrides the text on the Sign In "Forgot User ID or Password" link.
     *
     * This property defaults to *null*.
     */
    var forgotUserIdOrPasswordText: String? by StringPropDelegate("ARG_SIGNIN_FORGOT_LINK_TITLE_OVERRIDE").deletable()

    /**
     * Overrides the text of the Sign In button.
     *
     * This property defaults to *null*.
     */
    var signInButtonTextOverride: String? by StringPropDelegate("ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE").deletable()

    /**
     * Overrides the text of the Cancel button.
     *
     * This property defaults to *null*.
     */
    var cancelButtonTextOverride: String? by StringPropDelegate("ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE").deletable()

    /**
     * The URL whose opening is controlled by isMoneyTransmitterLicenseUseExtBrowser. Unlike the
     * text overrides, this delegate is not marked deletable.
     */
    var moneyTransmitterLicenseURL: String? by StringPropDelegate("ARG_MTL_URL")

    /**
     * Indicates whether to use an external browser to open the money-transmitter-license URL.
     *
     * This property defaults to *false*.
     */
    var isMoneyTransmitterLicenseUseExtBrowser: Boolean by BooleanPropDelegate("ARG_MTL_EXT_BROWSER")

    /**
     * Indicates whether the sign-in flow should force perform user's phone verification during identity proofing
     */
    var isForcePhoneVerification: Boolean by BooleanPropDelegate("ARG_SIGNIN_FORCE_PHONE_VERIFICATION")

    /**
     * URL for help page for phone proofing flow
     */
    var phoneProofingHelpUrl: String? by StringPropDelegate("ARG_PHONEPROOFING_HELP_URL")

    /**
     * A group of account identifiers passed to the sign-in flow.
     */
    var accountIdentifierGroup: AccountIdentifierGroup? by ParcelablePropDelegate("ARG_ACCOUNT_IDENTIFIER_GROUP")

    /**
     * Stored as a Parcelable alongside accountIdentifierGroup and survives the same bundle round
     * trip.
     */
    var accountExclusionFilter: AccountFilter? by ParcelablePropDelegate("ARG_ACCOUNT_EXCLUSION_FILTER")

    /**
     * Shares its bundle key with forgotUserIdOrPasswordText, so both properties read and write the
     * same stored value. Setting either one changes what the other returns.
     */
    @Deprecated("Renamed to forgotUserIdOrPasswordText", ReplaceWith("forgotUserIdOrPasswordText"))
    var forgotUseridOrPasswordText: String? by StringPropDelegate("ARG_SIGNIN_FORGOT_LINK_TITLE_OVERRIDE").deletable()

    /**
     * This only ever sets the flag to true and offers no way to clear it. Assign
     * isMoneyTransmitterLicenseUseExtBrowser directly to turn it off.
     */
    @Deprecated("Changed to boolean getter/setter", ReplaceWith("isMoneyTransmitterLicenseUseExtBrowser = true"))
    fun setMoneyTransmitterLicenseUseExtBrowser(): Unit { isMoneyTransmitterLicenseUseExtBrowser = true }

    /**
     * Returns the same stored value as isCreateAccountHidden.
     */
    @Deprecated("Renamed to isCreateAccountHidden()", ReplaceWith("isCreateAccountHidden"))
    fun getCreateAccountHidden() = isCreateAccountHidden

    /**
     * Returns the same stored value as isUsernameReadOnly.
     */
    @Deprecated("Renamed to getUsernameReadOnly() to match setter", ReplaceWith("isUsernameReadOnly"))
    fun getReadOnly() = isUsernameReadOnly

    @Deprecated("Use setSignInButtonTextOverride() and setCancelButtonTextOverride() instead. Note: setCancelButtonTextOverride() doesn't automatically force the display of the cancel button like this method did, so use setDisplayCancelOption() as well.")
    fun setActionButtonTextOverrides(signInBtnText: String?, cancelBtnText: String?) {

        // This writes the same raw keys that signInButtonTextOverride and cancelButtonTextOverride
        // are bound to. Values set here show through those properties, and renaming a key breaks
        // both paths.
        if (signInBtnText != null)
            // A null argument removes the key instead of storing null, so the override getters see
            // it as absent.
            bundle.putString("ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE", signInBtnText)
        else bundle.remove("ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE")

        // Besides storing the cancel text, this forces displayCancelOption to true. Passing null
        // removes only the text and leaves any earlier display flag set.
        if (cancelBtnText != null) { bundle.putString("ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE", cancelBtnText)
            // This goes straight to the bundle, bypassing the displayCancelOption delegate, but it
            // uses the same key, so that property reads back true.
            bundle.putBoolean("ARG_SIGNIN_DISPLAY_CANCEL_OPTION", true)
        }
        else bundle.remove("ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE")
    }

    /**
     * The map is keyed by the raw bundle keys, not property names. Each value is null when its key
     * is absent.
     */
    @Deprecated("Use getSignInButtonTextOverride() and getCancelButtonTextOverride() instead")
    fun getActionButtonTextOverrides() = mapOf(
        "ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE" to bundle.getString("ARG_SIGNIN_SIGNIN_BUTTON_TEXT_OVERRIDE"),
        "ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE" to bundle.getString("ARG_SIGNIN_CANCEL_BUTTON_TEXT_OVERRIDE")
    )
}
