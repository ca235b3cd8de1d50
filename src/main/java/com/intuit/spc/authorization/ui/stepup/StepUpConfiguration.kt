package com.intuit.spc.authorization.ui.stepup

import com.intuit.spc.authorization.ui.BaseFlowConfiguration

class StepUpConfiguration : BaseFlowConfiguration {
    internal override val flowType = FlowType.STEP_UP

    /**
     * Creates a StepUpConfiguration
     *
     * @param targetAal The AAL this handshake will attempt to reach.
     * @param policyNames The list of policy names to apply to this challenge.
     * @param licenseUrl The url to the service license agreement.
     * @param applicationDisplayName The name of the product.
     */
    constructor(targetAal: Int, policyNames: List<String>, licenseUrl: String?, applicationDisplayName: String?) : this(policyNames, licenseUrl, applicationDisplayName) {
        // The delegated constructor runs first and stores the policies, app name and license URL.
        // Only this constructor writes ARG_TARGET_AAL, so the key is absent when no AAL is given.
        bundle.putInt(ARG_TARGET_AAL, targetAal)
    }

    /**
     * Creates a StepUpConfiguration
     *
     * @param policyNames The list of policy names to apply to this challenge.
     * @param licenseUrl The url to the service license agreement.
     * @param applicationDisplayName The name of the product.
     */
    constructor(policyNames: List<String>, licenseUrl: String?, applicationDisplayName: String?) {
        // Bundle accepts only ArrayList<String> here, so the list is copied and callers may pass
        // any List; later changes to their list are not seen.
        bundle.putStringArrayList(ARG_POLICY_NAMES, ArrayList(policyNames))
        bundle.putString(ARG_ONE_INTUIT_ACCOUNT_APP_NAME, applicationDisplayName)
        licenseAgreementUrl = licenseUrl
    }

    companion object {
        const val ARG_TARGET_AAL = "ARG_TARGET_AAL"
        const val ARG_POLICY_NAMES = "ARG_POLICY_NAMES"
        internal const val ARG_ONE_INTUIT_ACCOUNT_APP_NAME = "ARG_ONE_INTUIT_ACCOUNT_APP_NAME"

        internal const val LEARN_MORE_URL = "https://help.example/questions/1726572-why-am-i-being-asked-to-update-or-enter-a-phone-number-or-password?jump_to=similar-questions"
        internal const val UPDATE_USERNAME_LEARN_MORE_URL = "https://help.example/questions/1878089"
    }
}
