/*
 * A flow configuration backed by a Bundle whose flow type is fingerprint registration.
 */
package com.intuit.spc.authorization.ui.passcode

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class FingerprintRegistrationConfiguration(
    bundle: Bundle = Bundle()
) : BaseFlowConfiguration(bundle) {
    override val flowType = FlowType.FINGERPRINT_REGISTRATION
}
