package com.intuit.spc.authorization.ui.challenge.evaluateauth

/**
 * The flow an evaluate-auth challenge runs in: right after a sign-in, or to step a signed-in
 * user up to a higher assurance.
 */
enum class EvaluateAuthContext {
    SIGN_IN,
    STEP_UP
}
