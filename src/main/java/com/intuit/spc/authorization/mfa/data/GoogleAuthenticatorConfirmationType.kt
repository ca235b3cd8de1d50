package com.intuit.spc.authorization.mfa.data

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.text.HtmlCompat

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * Represents time-sensitive one-time password (TOTP) confirmation method.
 */
class GoogleAuthenticatorConfirmationType(confirmationCodeLength: Int, context: Context?) : ConfirmationCodeEntryType() {

    /**
     * Set from the token format's minimum length, or 0 when the format is absent. It is also
     * inserted into the description text.
     */
    override var confirmationCodeLength: Int = confirmationCodeLength

    /**
     * Contains the ID of the Google Authenticator app.
     */
    companion object {
        const val GOOGLE_AUTHENTICATOR_APP_ID = "com.google.android.apps.authenticator2"
    }

    /**
     * Indicates whether the Google Authenticator app is installed or not.
     */
    val isGoogleAuthenticatorAppInstalled = try {
        // If the ".google.android.apps.authenticator2" package is not installed on this
        //   device, the call to "getPackageInfo" will throw a "PackageManager.NameNotFoundException".
        context!!.packageManager.getPackageInfo(GoogleAuthenticatorConfirmationType.GOOGLE_AUTHENTICATOR_APP_ID, PackageManager.GET_ACTIVITIES)
        true
    }
    catch (e: Exception) {
        // Any failure counts as not installed. This includes a null context, since the !! above
        // throws inside the try.
        false
    }

    /**
     * The main label for the confirmation type.
     */
    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_google_label)

    override fun getDisplayValue(context: Context?): String? {
        return null
    }

    /**
     * The resource is formatted with the code length and issuer name, then parsed as HTML, so
     * markup in the string renders as styled text.
     */
    override fun getDescription(context: Context): CharSequence = HtmlCompat.fromHtml(context.getString(R.string.mfa_totp_confirmation_code_entry_description, confirmationCodeLength, context.getString(R.string.mfa_totp_confirmation_code_issuer)), HtmlCompat.FROM_HTML_MODE_COMPACT)

    private val title: Int = R.string.mfa_totp_confirmation_code_entry_title
    override fun getTitle() = title

    /**
     * Offer the "Open Google Authenticator" option if the app is available.
     */
    private val helpText = if (isGoogleAuthenticatorAppInstalled) R.string.mfa_totp_open_app_message else R.string.mfa_totp_confirmation_code_no_code_message
    override fun getHelpText() = helpText

    private val challengeType = BaseMFATransaction.ChallengeType.TOTP
    override fun getChallengeType() = challengeType

    private val metricsScreenIdValue = "Timebased OTP Entry"
    override fun getMetricsScreenIdValue() = metricsScreenIdValue

    /**
     * Follows the same install check as helpText, so the metric names the option actually offered.
     * Property initializers run top to bottom, so the check must stay declared above both.
     */
    private val negativeMetricsEventValue: String = if (isGoogleAuthenticatorAppInstalled) "Open Google Authenticator" else "Don't have a code"
    override fun getNegativeMetricsEventValue() = negativeMetricsEventValue
}
