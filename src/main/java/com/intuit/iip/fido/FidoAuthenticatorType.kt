package com.intuit.iip.fido

import com.intuit.spc.authorization.handshake.internal.fido.FidoAuthenticatorType as NnlAuthenticatorType

/** The authenticators the app lock offers: the device's biometric, or its screen lock. */
enum class FidoAuthenticatorType {
    BIOMETRIC,
    SCREEN_LOCK;

    /** The Nok Nok policy that asks for this authenticator (the SDK's policy ids). */
    fun getNnlPolicy(): String = when (this) {
        BIOMETRIC -> NnlAuthenticatorType.FINGERPRINT.policyId
        SCREEN_LOCK -> NnlAuthenticatorType.SCREEN_LOCK.policyId
    }
}
