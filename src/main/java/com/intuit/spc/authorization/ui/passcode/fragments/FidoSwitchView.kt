/*
 * A custom row that shows one on/off switch for a single FIDO authenticator type, which is read
 * from an XML attribute when the view is inflated. configure() hides the row if the type is
 * unsupported; otherwise it wires the switch so that a user toggle logs a metrics click event and
 * then calls onAuthenticatorEnabled or onAuthenticatorDisabled. sync() sets the switch from the
 * client's current state, and the listener's state check keeps those programmatic updates from
 * firing the callbacks.
 */
package com.intuit.spc.authorization.ui.passcode.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import com.intuit.spc.authorization.AuthorizationClient
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.analytics.MetricsEventBroadcaster
import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType

internal class FidoSwitchView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val authenticatorType : FidoAuthenticatorType

    init {
        inflate(context, R.layout.view_fido_switch, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FidoSwitchView)
        // A value of -1 is returned when the attribute is absent, so declaring this view without
        // an authenticator fails during inflation.
        val type = attributes.getInt(R.styleable.FidoSwitchView_authenticator, -1)
        if (type == -1) {
            throw Exception("Invalid authenticator type")
        }

        // The attribute integer is used as an index into the enum's values, so the XML values must
        // follow the enum's declaration order; an out-of-range value throws here.
        authenticatorType = FidoAuthenticatorType.values()[type]

        val switch: Switch = findViewById(R.id.fidoSwitch)
        switch.text = attributes.getString(R.styleable.FidoSwitchView_text)

        attributes.recycle()
    }

    /**
     * When this is false, onInterceptTouchEvent claims every touch, so the switch cannot be
     * toggled by the user.
     */
    var isTouchable : Boolean = true

    /**
     * Function that is triggered in response to a Fido authenticator being enabled.
     * The default implementation is a no-op.
     */
    var onAuthenticatorEnabled : (FidoAuthenticatorType) -> Unit = {}

    /**
     * Function that is triggered in response to a Fido authenticator being disabled.
     * The default implementation is a no-op.
     */
    var onAuthenticatorDisabled : (FidoAuthenticatorType) -> Unit = {}

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isTouchable) {
            super.onInterceptTouchEvent(event)
        } else {
            true
        }
    }

    fun configure(authClient: AuthorizationClient){
        if (isAuthenticatorSupported(authClient)) {
            findViewById<LinearLayout>(R.id.containerLayout).visibility = View.VISIBLE
            findViewById<Switch>(R.id.fidoSwitch).setOnCheckedChangeListener { button, checked ->

                // don't do work if we're already in this state
                if (checked == isAuthenticatorEnabled(authClient)) {
                    return@setOnCheckedChangeListener
                }

                // The metrics event is sent before the callback runs, so it is logged even if
                // enabling or disabling later fails.
                broadcastAuthenticatorSettingChangeStarted(authClient, checked)

                if (checked) {
                    onAuthenticatorEnabled(authenticatorType)
                } else {
                    onAuthenticatorDisabled(authenticatorType)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.containerLayout).visibility = View.GONE
            // The listener is cleared first so that any later change to the checked state cannot
            // start an enable or disable flow.
            findViewById<Switch>(R.id.fidoSwitch).setOnCheckedChangeListener(null)

            // If the switch was on, the disabled callback is called directly so the caller can
            // turn the unsupported authenticator off; the switch itself stays checked.
            if (findViewById<Switch>(R.id.fidoSwitch).isChecked) {
                onAuthenticatorDisabled(authenticatorType)
            }
        }

    }

    private fun isAuthenticatorSupported(authClient: AuthorizationClient): Boolean {
        return when (authenticatorType) {
            FidoAuthenticatorType.FINGERPRINT -> authClient.isFingerprintPossible
            // Screen-lock support comes from a static value on SecuritySettingsFragment rather
            // than from the client, and UNKNOWN is never supported.
            FidoAuthenticatorType.SCREEN_LOCK -> SecuritySettingsFragment.isScreenLockSupported
            FidoAuthenticatorType.UNKNOWN -> false
        }
    }

    private fun isAuthenticatorEnabled(authClient: AuthorizationClient): Boolean {
        return when (authenticatorType) {
            FidoAuthenticatorType.FINGERPRINT -> authClient.isFingerprintLockingEnabled
            FidoAuthenticatorType.SCREEN_LOCK -> authClient.isScreenLockingEnabled
            FidoAuthenticatorType.UNKNOWN -> false
        }
    }

    private fun broadcastAuthenticatorSettingChangeStarted(authClient: AuthorizationClient, settingChangeEnabled: Boolean) {
        // Example: turning FINGERPRINT on sends ui_element.id "Fingerprint" and mode "Fingerprint
        // Enable Start", tagged with the client's offeringId.
        MetricsEventBroadcaster.broadcastEvent("click",
            mapOf(
                "event.screen_id" to "Application Lock Settings",
                "event.properties.ui_element.id" to getMetricsElementId(),
                "event.event_category" to "dom",
                "event.properties.mode" to if (settingChangeEnabled) getMetricsModeEnableStart() else getMetricsModeDisableStart()),
            authClient.offeringId);
    }

    private fun getMetricsElementId() : String {
        return when(authenticatorType) {
            FidoAuthenticatorType.FINGERPRINT -> "Fingerprint"
            FidoAuthenticatorType.SCREEN_LOCK -> "ScreenLock"
            FidoAuthenticatorType.UNKNOWN -> "Unknown"
        }
    }

    private fun getMetricsModeEnableStart() : String {
        return when(authenticatorType) {
            FidoAuthenticatorType.FINGERPRINT -> "Fingerprint Enable Start"
            FidoAuthenticatorType.SCREEN_LOCK -> "ScreenLock Enable Start"
            FidoAuthenticatorType.UNKNOWN -> "Unknown"
        }
    }

    private fun getMetricsModeDisableStart() : String {
        return when(authenticatorType) {
            FidoAuthenticatorType.FINGERPRINT -> "Fingerprint Disable Start"
            FidoAuthenticatorType.SCREEN_LOCK -> "ScreenLock Disable Start"
            FidoAuthenticatorType.UNKNOWN -> "Unknown"
        }
    }

    fun sync(authClient: AuthorizationClient) {
        // When the new value equals the client's state, the listener returns early, so this only
        // updates the display.
        findViewById<Switch>(R.id.fidoSwitch).isChecked = isAuthenticatorEnabled(authClient)
    }


}
