package com.intuit.spc.authorization.analytics

/** Names of the metric events the SDK sends; [value] is the name on the wire. */
enum class MetricsEventName {
    APPLICATION_UNLOCK_PROMPT_PRESENTED,
    BIOMETRIC_REGISTRATION_ERROR,
    BIOMETRIC_REGISTRATION_INITIATION,
    REMOTE_SIGN_IN_REQUEST_EXPIRED,
    RISK_PROFILING_COMPLETED,
    RETRY_BIOMETRIC_CLASSIC_ON_NETWORK_FAILURE_INITIATED,
    SIGN_IN_FAILURE,
    SIGN_OUT,
    SIGN_UP_FAILURE,
    SIGN_UP_SUCCESS,
    SIGN_UP_UPDATE_USER,
    WEB_SESSION_HYDRATION_ASYNC_COMPLETED;

    val value: String get() = name.lowercase()
}
