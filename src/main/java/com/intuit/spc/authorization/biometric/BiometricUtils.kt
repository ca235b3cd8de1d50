/*
 * Reports the device's biometric capabilities from a Context: whether strong or weak biometrics
 * can authenticate, and which hardware types (fingerprint, face) are present. Strong and weak
 * checks branch on API level: the platform BiometricManager with an explicit authenticator class
 * on 30+, a keystore probe (strong) or the AndroidX manager (weak) on 29, and the AndroidX manager
 * or a fixed false below that. defaultBiometricType and supportedBiometricTypes both build on the
 * two private hardware checks at the end. Java callers see these extensions as static members of
 * BiometricUtils.
 */
@file:JvmName("BiometricUtils")

package com.intuit.spc.authorization.biometric

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
import android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_WEAK
import android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager as AndroidXBiometricManager
import com.intuit.spc.authorization.handshake.internal.Logger
import java.security.KeyStore
import javax.crypto.KeyGenerator

fun Context.isBiometricAuthSupported(): Boolean {
    // Check if the device supports biometric authentication
    val supportsStrongBiometricAuth =  when {
       Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            // BiometricManager for API 30+
            val biometricManager: BiometricManager? = getSystemService(BiometricManager::class.java)
            // A missing service makes the safe call null, and null never equals BIOMETRIC_SUCCESS,
            // so the result is false.
            biometricManager?.canAuthenticate(BIOMETRIC_STRONG) ==
                    BIOMETRIC_SUCCESS
        }
        // Android 10 is checked by generating an authentication-bound key.
        Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
            isStrongBiometricsAvailable()
        }
        else -> {
            // Covers API levels below 29; any status other than success, such as no hardware or
            // nothing enrolled, gives false.
            val biometricManager = AndroidXBiometricManager.from(this)
            biometricManager.canAuthenticate() == AndroidXBiometricManager.BIOMETRIC_SUCCESS
        }
    }
    return supportsStrongBiometricAuth
}

/**
 * Unlike isBiometricAuthSupported, there is no check below API 29: it returns false there whatever
 * the hardware.
 */
val Context.hasWeakBiometrics: Boolean
    get() {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                // BiometricManager for API 30+
                val biometricManager: BiometricManager? =
                    getSystemService(BiometricManager::class.java)
                biometricManager?.canAuthenticate(BIOMETRIC_WEAK) ==
                        BIOMETRIC_SUCCESS
            }
            Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> {
                val biometricManager = AndroidXBiometricManager.from(this)
                biometricManager.canAuthenticate() == AndroidXBiometricManager.BIOMETRIC_SUCCESS
            }
            else -> false
        }
    }

/***
 * Verifies strong biometric authentication support on Android 10 by initializing
 * a key generator for a key that requires user authentication.
 */
@RequiresApi(Build.VERSION_CODES.Q)
private fun isStrongBiometricsAvailable() : Boolean {
    // Any exception from getting the provider, loading the store or initializing the generator
    // counts as no strong biometrics. generateKey is never called, so the probe ends at init and
    // creates no key under the alias.
    return try {
        val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        val keyGenerator: KeyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The AndroidKeyStore must be loaded, with a null parameter, before it is used.
        keyStore.load(null)
        keyGenerator?.init(
            KeyGenParameterSpec.Builder(
                "CheckStrongBiometricsAndroid10",
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build()
        )
        // Reached only when init accepted a spec that requires user authentication.
        true // The device supports Android 10 strong biometric authentication
    } catch (e: Exception) {
        // Exception indicates that the device doesn't have Android 10 strong biometric authentication
        Logger.getInstance().logInfo("Strong biometrics not available")
        false
    }
}

val Context.defaultBiometricType: BiometricType
    get() {
        val isFingerPrintSupported = isFingerprintSupported()
        val isFaceSupported = isFaceSupported()
        return when {
            // Two available types give UNKNOWN instead of picking one; for example, enrolled
            // fingerprints plus the face feature yield UNKNOWN.
            isFingerPrintSupported && isFaceSupported -> BiometricType.UNKNOWN
            isFingerPrintSupported -> BiometricType.FINGERPRINT
            isFaceSupported -> BiometricType.FACE
            else -> BiometricType.UNKNOWN
        }
    }

val Context?.supportedBiometricTypes: String
    get() {
        // A null context yields "UNKNOWN" without checking hardware.
        if (this == null) return listOf(BiometricType.UNKNOWN).joinToString { it.name }
        val isFingerPrintSupported = isFingerprintSupported()
        val isFaceSupported = isFaceSupported()
        val supportedBiometricType = mutableListOf<BiometricType>()
        if (isFingerPrintSupported) supportedBiometricType.add(BiometricType.FINGERPRINT)
        if (isFaceSupported) supportedBiometricType.add(BiometricType.FACE)
        if (supportedBiometricType.isEmpty()) {
            supportedBiometricType.add(BiometricType.UNKNOWN)
        }
        // joinToString uses ", " by default, so both types give "FINGERPRINT, FACE", always
        // fingerprint first.
        return supportedBiometricType.joinToString { it.name }
    }

/**
 * Checks only the declared face feature, not enrollment, and reports false below API 29.
 */
private fun Context.isFaceSupported(): Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
    } else false
}

private fun Context.isFingerprintSupported():Boolean {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        // Requires both detected hardware and at least one enrolled fingerprint; a null service
        // gives false.
        fingerprintManager != null && fingerprintManager.isHardwareDetected &&
                fingerprintManager.hasEnrolledFingerprints()
    } else false
}
