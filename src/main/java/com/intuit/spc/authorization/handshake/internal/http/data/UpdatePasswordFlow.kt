package com.intuit.spc.authorization.handshake.internal.http.data

/**
 * The flow in which a password must be changed: during a sign-in or a step-up.
 */
enum class UpdatePasswordFlow {
    SIGN_IN,
    STEP_UP
}
