/*
 * Captures device facts once, at construction: the passed identifier, model, OS release, a
 * night-mode flag, a font size derived from the system font scale, and whether spoken
 * accessibility feedback is on.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import com.google.gson.annotations.SerializedName

internal class DeviceData(context: Context, uniqueIdentifier: String) {
    @SerializedName("identifier")
    private val identifier = uniqueIdentifier
    @SerializedName("modelName")
    private val modelName = Build.MODEL
    @SerializedName("platform")
    private val platform = "Android"
    @SerializedName("osVersion")
    private val osVersion = Build.VERSION.RELEASE
    /**
     * If resources or configuration is null, uiMode falls back to 0, which makes this false.
     */
    @SerializedName("darkMode")
    private val darkMode = ((context.resources?.configuration?.uiMode
        ?: 0) and Configuration.UI_MODE_NIGHT_MASK) == 32
    /**
     * The scale is multiplied by 14, so a scale of 1.15 gives 16.1. If the setting can't be read,
     * this field is null.
     */
    @SerializedName("preferredBodyFontPointSize")
    private val preferredBodyFontPointSize = try {
        Settings.System.getFloat(context.contentResolver, Settings.System.FONT_SCALE) * 14
    } catch (ex: Exception) {
        null
    }
    /**
     * This is true only when accessibility is enabled and at least one spoken-feedback service is
     * in the enabled list.
     */
    @SerializedName("voiceOver")
    private val voiceOver = run {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        am.isEnabled && am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN).isNotEmpty()
    }
}
