/*
 * A flow configuration that wraps a bundle and always reports FORCE_FINGERPRINT_REGISTRATION as
 * its flow type.
 */
package com.intuit.spc.authorization.ui.passcode

import android.os.Bundle

import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class ForceFingerprintRegistrationConfiguration(bundle: Bundle = Bundle()) : BaseFlowConfiguration(bundle) {

    override val flowType: FlowType
        get() = BaseFlowConfiguration.FlowType.FORCE_FINGERPRINT_REGISTRATION
}
