/*
 * Holds mutable test-only settings for the SDK, each delegated to LoggedProperty so that every
 * read and write is logged by name and value through the shared Logger. Defaults are fixed at
 * declaration: flags start false, nullable overrides start null. The nested enums give typed
 * choices for the offering, suggestion frequency and biometric time limit properties.
 */
package com.intuit.spc.authorization

import com.intuit.spc.authorization.handshake.internal.Logger
import kotlin.reflect.KProperty

/**
 * The configuration values for the testing SPC SDK settings.
 */
internal class TestingConfiguration {

    /**
     * Each delegated property gets its own instance, which holds the value in backingField instead
     * of a field on TestingConfiguration.
     */
    private class LoggedProperty<T> (private var backingField: T) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>) : T {
            // Logging happens on every get, so code that checks a flag repeatedly writes one log
            // entry per check.
            Logger.getInstance().logMethod(property.name, backingField)
            return backingField
        }
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            // The incoming value is logged before it is stored, even when it equals the current
            // one.
            Logger.getInstance().logMethod(property.name, value)
            backingField = value
        }
    }

    enum class BestAccountOffering(val offeringId: String) {

        MINT("Intuit.ifs.mint.2"),
        TURBOTAX("Intuit.cg.myturbotax");

        /**
         * The init block runs once per constant when the enum class is first initialized, so both
         * offering ids are logged together at that point.
         */
        init {
            Logger.getInstance().logMethod("id", offeringId)
        }

    }

    enum class BiometricAuthSuggestionFrequency(private val displayName: String) {

        NORMAL("Minutes"),
        NEVER("Never"),
        ALWAYS_IF_BIOMETRIC_AUTH_ENROLLED("Always If Biometric Auth Enrolled");

        /**
         * Display uses the label rather than the constant name: NORMAL prints as "Minutes".
         */
        override fun toString() = displayName

    }

    enum class LocalBiometricTimeLimit {

        DEFAULT,
        NEVER,
        WITHIN_TWENTY_SECONDS

    }

    var accessTokenExpirationOverride: Long? by LoggedProperty(null)

    var refreshTokenExpirationOverride: Long? by LoggedProperty(null)

    var alwaysSendClientContext: Boolean by LoggedProperty(false)

    var identityProofingVendor: String? by LoggedProperty(null)

    var bestAccountOfferingIdOverride: BestAccountOffering? by LoggedProperty(null)

    var forceFullNameUpdate: Boolean by LoggedProperty(false)

    var forcePhoneUpdate: Boolean by LoggedProperty(false)

    var forceEmailUpdate: Boolean by LoggedProperty(false)

    var displayKeyHashOnFidoError: Boolean by LoggedProperty(false)

    var forceRiskProfilingFailure: Boolean by LoggedProperty(false)

    var skipOneIntuitAnimation: Boolean by LoggedProperty(false)

    var forceDisplayMarketingConsent: Boolean by LoggedProperty(false)

    var forceDisplaySecretDebugButton: Boolean by LoggedProperty(false)

    var skipAccountCreation: Boolean by LoggedProperty(false)

    var skipRecordContactInfo: Boolean by LoggedProperty(false)

    /**
     * Unlike the nullable overrides, this one is a non-null Long that starts at -1.
     */
    var passwordTimerOverride: Long by LoggedProperty(-1L)

    var skipSignIn: Boolean by LoggedProperty(false)

    var forceLocalBiometricOnNetworkFailure: Boolean by LoggedProperty(false)

    var biometricAuthSuggestionFrequency: BiometricAuthSuggestionFrequency by LoggedProperty(BiometricAuthSuggestionFrequency.NORMAL)

    var localBiometricTimeLimit: LocalBiometricTimeLimit by LoggedProperty(LocalBiometricTimeLimit.DEFAULT)

    /**
     * 60 * 24 * 15 = 21600 minutes, which is fifteen days.
     */
    var biometricRegistrationPromptFrequencyInMinutes: Int by LoggedProperty(60 * 24 * 15)

    var shouldFailStepUpUpdateUser: Boolean by LoggedProperty(false)

    var shouldFailStepUpCreatePassword: Boolean by LoggedProperty(false)

    var shouldFailStepUpPasswordOTP: Boolean by LoggedProperty(false)

    var shouldFailPasswordUpdate: Boolean by LoggedProperty(false)

    var shouldFailTokenExchangeAfterPasswordUpdate: Boolean by LoggedProperty(false)

    var passwordChallengeGracePeriodMillisOverride: Long? by LoggedProperty(null)

    var shouldSignUpAsTestAccount: Boolean by LoggedProperty(false)

    var forceAccompaniedChallenges: Boolean by LoggedProperty(false)

    var requireFidoBiometricForMinimalSignUp: Boolean by LoggedProperty(false)

    var shouldSuggestDuplicateAccountCreation: Boolean by LoggedProperty(false)

}
