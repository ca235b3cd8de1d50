package com.intuit.spc.authorization

import java.util.Date

/**
 * Context object used to figure out what biometric authentication suggestion to show.
 *
 * @param biometricAuthMethod A biometric authentication method that is available on the device
 * @param suggestionHistory A [List] of [Date] objects to indicate when a biometric authentication
 *   suggestion was shown
 * @param signInHistory A [List] of [Date] objects to indicate when the user successfully
 *   authenticated
 */
class BiometricAuthSuggestionContext(
    val biometricAuthMethod: BiometricAuthMethod,
    val suggestionHistory: List<Date>,
    val signInHistory: List<Date>)
