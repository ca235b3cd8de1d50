/*
 * Exposes stored sign-in, token, session, FIDO, legacy passcode and profile values through the
 * SecureDataProperties interface, backed by the DataStoreAccess base class built from the given
 * context and data protection service. The base class is handed a factory that wraps a map of
 * string keys to nullable values in a SecureDataTransaction. Every getter here makes its own
 * transactionBlocking call whose block reads the same-named member of the transaction, and the
 * three setters do the same but assign instead. Because the block's implicit receiver is the
 * transaction, names inside each block resolve to its members rather than to this class's own
 * overrides.
 */
package com.intuit.spc.authorization.handshake.internal.security

import android.content.Context
import com.intuit.spc.authorization.handshake.internal.DataProtection
import java.util.Date

/**
 * Manages [SecureDataTransaction] objects.
 *
 * @param context App or activity context.
 * @param dataProtection Data protection service.
 */
class SecureData(
    context: Context,
    dataProtection: DataProtection
) : DataStoreAccess<SecureDataTransaction>(
    context,
    dataProtection,
    object : DataStoreTransactionFactory<SecureDataTransaction> {
        /**
         * This is how the base class turns raw map data into SecureDataTransaction objects; each
         * call wraps the given map, so which keys matter is up to SecureDataTransaction.
         */
        override fun createTransaction(data: Map<String, Any?>) = SecureDataTransaction(data)
    }
), SecureDataProperties {
    // Each getter is a separate transactionBlocking call, so reading clientId and then
    // clientSecret takes two calls rather than one shared transaction.
    override val clientId: String? get() = transactionBlocking { clientId }

    override val clientSecret: String? get() = transactionBlocking { clientSecret }

    override val proxyClientId: String? get() = transactionBlocking { proxyClientId }

    override val proxyClientSecret: String? get() = transactionBlocking { proxyClientSecret }

    override val username: String? get() = transactionBlocking { username }

    override val externalIdentityProvider: SecureDataProperties.ExternalIdentityProvider? get() = transactionBlocking { externalIdentityProvider }

    override val lastSignInDateTime: Date? get() = transactionBlocking { lastSignInDateTime }

    // The type is a non-null List, so unlike most getters here, callers always get a list and
    // never null.
    override val signInDateTimeList: List<Date> get() = transactionBlocking { signInDateTimeList }

    override val authContextId: String? get() = transactionBlocking { authContextId }

    override val accessToken: String? get() = transactionBlocking { accessToken }

    override val accessTokenValidStartDateTime: Date? get() = transactionBlocking { accessTokenValidStartDateTime }

    override val accessTokenValidEndDateTime: Date? get() = transactionBlocking { accessTokenValidEndDateTime }

    // This is a non-null Boolean, while isLegacyFingerprintEnabled and isUsernameAutogenerated are
    // Boolean?, so only those two can report that no value is stored.
    override val isAccessTokenRestricted: Boolean get() = transactionBlocking { isAccessTokenRestricted }

    override val proxyAccessToken: String? get() = transactionBlocking { proxyAccessToken }

    override val proxyAccessTokenValidStartDateTime: Date? get() = transactionBlocking { proxyAccessTokenValidStartDateTime }

    override val proxyAccessTokenValidEndDateTime: Date? get() = transactionBlocking { proxyAccessTokenValidEndDateTime }

    override val refreshToken: String? get() = transactionBlocking { refreshToken }

    override val refreshTokenValidStartDateTime: Date? get() = transactionBlocking { refreshTokenValidStartDateTime }

    override val refreshTokenValidEndDateTime: Date? get() = transactionBlocking { refreshTokenValidEndDateTime }

    override val sessionId: String? get() = transactionBlocking { sessionId }

    override val sessionIdSavedDateTime: Date? get() = transactionBlocking { sessionIdSavedDateTime }

    override val sessionBackgroundedDateTime: Date? get() = transactionBlocking { sessionBackgroundedDateTime }

    override val userIdPseudonym: String? get() = transactionBlocking { userIdPseudonym }

    override val fidoLockDurationSeconds: Int? get() = transactionBlocking { fidoLockDurationSeconds }

    override val fidoLockedDateTime: Date? get() = transactionBlocking { fidoLockedDateTime }

    override val isFidoBiometricEnabled: Boolean get() = transactionBlocking { isFidoBiometricEnabled }

    override val fidoBiometricRegistrationHandle: String? get() = transactionBlocking { fidoBiometricRegistrationHandle }

    override val isFidoScreenLockEnabled: Boolean get() = transactionBlocking { isFidoScreenLockEnabled }

    override val fidoScreenLockRegistrationHandle: String? get() = transactionBlocking { fidoScreenLockRegistrationHandle }

    // The older app lock's registration task keeps what the server registered, one value at a time.
    fun setFidoFingerprintRegistrationHandle(handle: String?) = transactionBlocking { fidoBiometricRegistrationHandle = handle }

    // Like the fingerprint setter above, which assigns fidoBiometricRegistrationHandle, this
    // writes one handle in its own transactionBlocking call, and passing null assigns null.
    fun setFidoScreenLockRegistrationHandle(handle: String?) = transactionBlocking { fidoScreenLockRegistrationHandle = handle }

    // This writes the value that the userIdPseudonym getter reads back; it is the only setter here
    // that does not touch a FIDO registration handle.
    fun setUserIdPseudonym(pseudonym: String?) = transactionBlocking { userIdPseudonym = pseudonym }

    override val fidoBiometricPromptedDateTimeList: List<Date> get() = transactionBlocking { fidoBiometricPromptedDateTimeList }

    override val isLegacyFingerprintEnabled: Boolean? get() = transactionBlocking { isLegacyFingerprintEnabled }

    override val legacyPasscodeHash: String? get() = transactionBlocking { legacyPasscodeHash }

    override val legacyPasscodeSalt: String? get() = transactionBlocking { legacyPasscodeSalt }

    override val legacyPasscodeFailedAttempts: Int? get() = transactionBlocking { legacyPasscodeFailedAttempts }

    override val realmId: String? get() = transactionBlocking { realmId }

    override val userContextRealmId: String? get() = transactionBlocking { userContextRealmId }

    override val isUsernameAutogenerated: Boolean? get() = transactionBlocking { isUsernameAutogenerated }

    override val recoveryPhoneNumber: String? get() = transactionBlocking { recoveryPhoneNumber }

    override val firstName: String? get() = transactionBlocking { firstName }

    override val lastName: String? get() = transactionBlocking { lastName }

    // As with every getter, this class holds no cached copy, so each read goes through a fresh
    // transactionBlocking call and sees whatever the transaction holds at that moment.
    override val primaryEmailAddress: String? get() = transactionBlocking { primaryEmailAddress }
}
