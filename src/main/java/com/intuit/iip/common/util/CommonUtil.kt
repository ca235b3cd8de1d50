package com.intuit.iip.common.util

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.Fragment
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

    @JvmStatic
    fun isFragmentNotNullAndAttached(fragment: Fragment?): Boolean = SdkCommonUtil.isFragmentNotNullAndAttached(fragment)

    @JvmStatic
    fun notNullOrEmpty(value: String?): Boolean = SdkCommonUtil.notNullOrEmpty(value)

    @JvmStatic
    fun isNotFromAppKillRestore(args: Bundle?): Boolean = SdkCommonUtil.isNotFromAppKillRestore(args)

    @JvmStatic
    fun getCurrentLocale(context: Context): Locale = SdkCommonUtil.getCurrentLocale(context)

    @JvmStatic
    fun setMaxLength(editText: EditText, maxLength: Int) = SdkCommonUtil.setMaxLength(editText, maxLength)
}
