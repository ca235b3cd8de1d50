/*
 * Flow configuration that reports the fingerprint flow type and wraps a Bundle, which is empty by
 * default.
 */
package com.intuit.spc.authorization.ui.fingerprint

import android.os.Bundle

import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class FingerprintConfiguration internal constructor(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {
    override val flowType = FlowType.FINGERPRINT
}
