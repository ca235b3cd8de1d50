package com.intuit.spc.authorization.analytics

/**
 * Screen ids of the SDK's screens: [value] is the id sent as [MetricsAttributeName.SCREEN_ID].
 */
enum class MetricsScreenId(val value: String) {
    ACCOUNT_INFO_SIGN_OUT_CONFIRMATION_DIALOG("accountInfoSignOutConfirmationDialog"),
    ACCOUNT_INFO_VIEW("accountInfoView"),
    ACCOUNT_INFO_WEB_VIEW("accountInfoWebView"),
    APPLICATION_UNLOCK("applicationUnlock"),
    COLLECT_CONSENT("collectConsent"),
    SELECT_ACCOUNT("selectAccount"),
    SUGGEST_BIOMETRIC("suggestBiometric"),
}
