/*
 * Configures the RECAPTCHA flow type over a bundle that defaults to empty.
 */
package com.intuit.spc.authorization.ui.captcha

import android.os.Bundle
import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class CaptchaConfiguration internal constructor(
    bundle: Bundle = Bundle()
): BaseFlowConfiguration(bundle) {

    override val flowType: FlowType = FlowType.RECAPTCHA
}
