/*
 * Enumerates three biometric kinds: FACE, FINGERPRINT and UNKNOWN.
 */
package com.intuit.spc.authorization.biometric

enum class BiometricType { FACE, FINGERPRINT, UNKNOWN }
