/*
 * Most members forward to the SDK's CommonUtil with the same arguments and return its result
 * unchanged; proceedToUserUpdate and dp2px do their own work instead. @JvmStatic on each member
 * lets Java call them as static methods of CommonUtil rather than through INSTANCE.
 */
package com.intuit.iip.common.util

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.intuit.spc.authorization.handshake.internal.AuthorizationClientInternal
import com.intuit.spc.authorization.ui.AuthorizationClientActivityInteraction
import com.intuit.spc.authorization.ui.SignUpSignInInfoObject
import java.util.Locale
import com.intuit.spc.authorization.util.CommonUtil as SdkCommonUtil

/**
 * Helpers shared by the SDK's screens and metrics; the same ones as the SDK's own
 * com.intuit.spc.authorization.util.CommonUtil, which does the work.
 */
object CommonUtil {
    /** Whether a field had a value, the only thing metrics record of what the user typed. */
    @JvmStatic
    fun getAnalyticsElementValue(text: CharSequence?): Boolean = SdkCommonUtil.getAnalyticsElementValue(text)

    /**
     * The fragment may be null and is passed on as it is; the answer is the SDK's.
     */
    @JvmStatic
    fun isFragmentNotNullAndAttached(fragment: Fragment?): Boolean = SdkCommonUtil.isFragmentNotNullAndAttached(fragment)

    /**
     * Returns exactly the SDK's answer for value, null included.
     */
    @JvmStatic
    fun notNullOrEmpty(value: String?): Boolean = SdkCommonUtil.notNullOrEmpty(value)

    /**
     * args may be null and is handed over unchanged.
     */
    @JvmStatic
    fun isNotFromAppKillRestore(args: Bundle?): Boolean = SdkCommonUtil.isNotFromAppKillRestore(args)

    /**
     * The Locale comes entirely from the SDK for the given context.
     */
    @JvmStatic
    fun getCurrentLocale(context: Context): Locale = SdkCommonUtil.getCurrentLocale(context)

    /**
     * As an expression body with no declared type, this returns whatever the SDK call returns.
     */
    @JvmStatic
    fun setMaxLength(editText: EditText, maxLength: Int) = SdkCommonUtil.setMaxLength(editText, maxLength)

    /**
     * All three arguments go through unchanged, shouldReportAnalytics included.
     */
    @JvmStatic
    fun applyDefensiveURLSpan(textView: TextView, authorizationClientActivityInteraction: AuthorizationClientActivityInteraction, shouldReportAnalytics: Boolean) =
        SdkCommonUtil.applyDefensiveURLSpan(textView, authorizationClientActivityInteraction, shouldReportAnalytics)

    /**
     * username and scopes may be null; all four arguments reach the SDK in the same order.
     */
    @JvmStatic
    fun proceedToSignedIn(username: String?, scopes: Collection<String>?,
                          authorizationClientActivityInteraction: AuthorizationClientActivityInteraction, fragment: Fragment) =
        SdkCommonUtil.proceedToSignedIn(username, scopes, authorizationClientActivityInteraction, fragment)

    /**
     * Like proceedToSignedIn, plus a nullable infoObject passed third.
     */
    @JvmStatic
    fun proceedToSignedUp(username: String?, scopes: Collection<String>?, infoObject: SignUpSignInInfoObject?,
                          authorizationClientActivityInteraction: AuthorizationClientActivityInteraction, fragment: Fragment) =
        SdkCommonUtil.proceedToSignedUp(username, scopes, infoObject, authorizationClientActivityInteraction, fragment)

    /**
     * The client and fragmentName are handed to the SDK as given.
     */
    @JvmStatic
    fun validateAuthorizationClientType(authorizationClient: AuthorizationClientInternal, fragmentName: String) =
        SdkCommonUtil.validateAuthorizationClientType(authorizationClient, fragmentName)

    /** Goes on to the sign-up form in update mode, where the user completes the account. */
    @JvmStatic
    fun proceedToUserUpdate(authorizationClientActivityInteraction: AuthorizationClientActivityInteraction, skipFidoSuggestionPrompt: Boolean) =
        authorizationClientActivityInteraction.signUpInUpdateMode(skipFidoSuggestionPrompt)

    /** [dp] density-independent pixels in this screen's pixels, truncated. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
