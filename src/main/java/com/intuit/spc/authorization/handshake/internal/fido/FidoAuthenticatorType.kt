/*
 * Pairs each FIDO authenticator kind with the policy ID string it uses.
 */
package com.intuit.spc.authorization.handshake.internal.fido

enum class FidoAuthenticatorType(val policyId: String) {
    FINGERPRINT("AndroidFingerprint"),
    SCREEN_LOCK("AndroidLockScreen"),
    UNKNOWN("")
}
