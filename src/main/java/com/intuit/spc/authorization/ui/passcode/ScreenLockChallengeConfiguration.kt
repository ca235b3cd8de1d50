/*
 * Sets up a Bundle-backed configuration for the screen-lock flow, with a mutable fallback flag
 * that starts false.
 */
package com.intuit.spc.authorization.ui.passcode

import android.os.Bundle

import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class ScreenLockChallengeConfiguration(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {
    override val flowType = FlowType.SCREEN_LOCK

    var isFallback: Boolean = false
}
