/*
 * Keeps a random 64-byte key available across calls by storing it only in encrypted form. getKey
 * looks for a key store entry under ALIAS. With no entry, it creates the key store key, encrypts
 * fresh random bytes with it, saves the Base64 ciphertext in shared preferences and returns the
 * plain bytes. With an entry, that entry's key decrypts the saved ciphertext, so the entry and the
 * preference value must stay paired. encrypt and decrypt use AES-GCM for a SecretKey and RSA for
 * any other key, and each half can be deleted separately.
 */
package com.intuit.mobilelib.imagecapture.keystore

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.annotation.RequiresApi
import com.intuit.mobilelib.imagecapture.util.LogUtil
import java.math.BigInteger
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.security.auth.x500.X500Principal

/**
 * Hands out a random 64-byte key. Only its encrypted form is kept, in shared preferences, under an
 * AES key that the Android key store holds under ALIAS; below API 23, where the key store makes no
 * AES keys, under an RSA key pair held there instead.
 */
internal class KeyStoreManager(val context: Context) {

    private val keyStore: KeyStore? by lazy {
        createKeyStore()
    }

    /**
     * The Android key store must be loaded before it can be queried; it takes null because it uses
     * no stream or password.
     */
    private fun createKeyStore() = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
        load(null)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun generateKeysForAPILessThanM(): KeyPair {
        // The key store needs a self-signed certificate for the pair; here it is valid from now
        // until one month later.
        val start = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.add(Calendar.MONTH, 1)

        val spec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS)
                .setKeySize(2048)
                .setSubject(X500Principal("CN=$ALIAS"))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
        // Generating through the Android key store provider also stores the pair under ALIAS,
        // which is where getSecretKeyFromAKS finds it later.
        val keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE)
        keyPairGenerator.initialize(spec)
        return keyPairGenerator.generateKeyPair()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun generateKeysForAPIMAndAbove(keyGenerator: KeyGenerator) {
        // The spec matches what encrypt and decrypt use: GCM with no padding. Randomized
        // encryption is off so that a caller-supplied IV is accepted.
        val parameterSpec = KeyGenParameterSpec.Builder(
                ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).run {
            setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            setRandomizedEncryptionRequired(false)
            build()
        }

        // This only configures the generator; generateNewKey must still call generateKey, which
        // creates the key and saves it under ALIAS.
        keyGenerator.init(parameterSpec)
    }

    private fun generateNewKey(): Key? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The public key encrypts; getSecretKeyFromAKS later gives the private key to decrypt.
            return generateKeysForAPILessThanM().public
        }
        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
        generateKeysForAPIMAndAbove(keyGenerator)
        return keyGenerator.generateKey()
    }

    private fun getSecretKeyFromAKS(): Key? {
        // getEntry returns null when ALIAS is absent. A present entry is the RSA pair made below
        // API 23, whose private key is returned, or else a secret key entry.
        return if (keyStore!!.getEntry(ALIAS, null) != null) {
            val entry = keyStore!!.getEntry(ALIAS, null)
            if (entry is KeyStore.PrivateKeyEntry) entry.privateKey else (entry as KeyStore.SecretKeyEntry).secretKey
        } else {
            null
        }
    }

    private fun storeKeyInSharedPref(key: String, encryptedData: ByteArray) {
        val preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
        val storedKey = preferences.getString(key, null)
        val encryptedBase64Encoded = Base64.encodeToString(encryptedData, Base64.DEFAULT)

        // Writes whenever the stored value differs, so a newly generated key's ciphertext replaces
        // any older one.
        if (storedKey != encryptedBase64Encoded) {
            val editor = preferences.edit()
            editor.putString(key, encryptedBase64Encoded)
            // commit writes synchronously, so the ciphertext is saved before getKey returns the
            // plain key.
            editor.commit()
        }
    }

    @Suppress("SameParameterValue")
    private fun getDataFromSharedPreferences(key: String): ByteArray? {
        val preferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)

        val encrptedKeyB64 = preferences.getString(key, null) ?: return null
        return Base64.decode(encrptedKeyB64, Base64.DEFAULT)
    }

    /**
     * This plain value is only returned to the caller; only its ciphertext is stored.
     */
    private fun generateSecureRealmKey(): ByteArray {
        val secureRealmKey = ByteArray(64)
        SecureRandom().nextBytes(secureRealmKey)
        return secureRealmKey
    }

    private fun encrypt(data: ByteArray, secretKey: Key?): ByteArray {
        // Any key that is not a SecretKey, which here is the RSA public key from generateNewKey,
        // takes the RSA path. For example, a 2048-bit key turns the 64 input bytes into 256 bytes
        // of ciphertext.
        if (secretKey !is SecretKey) {
            val rsaCipher = Cipher.getInstance(RSA_MODE)
            rsaCipher.init(Cipher.ENCRYPT_MODE, secretKey)
            return rsaCipher.doFinal(data)
        }
        val cipher = Cipher.getInstance(AES_MODE)
        // The IV is the UTF-8 bytes of FIXED_IV on every call, and decrypt builds the same spec
        // with a 128-bit tag, so decrypt can read what this writes. For example, 64 input bytes
        // give 80 bytes out: the data plus a 16-byte tag.
        val iv = FIXED_IV.toByteArray(Charsets.UTF_8)
        val spec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec)
        return cipher.doFinal(data)
    }

    private fun decrypt(encryptedData: ByteArray, secretKey: Key?): ByteArray? {
        secretKey?: return null
        // On the RSA path the key is the private key that getSecretKeyFromAKS takes from a
        // PrivateKeyEntry.
        if (secretKey !is SecretKey) {
            val rsaCipher = Cipher.getInstance(RSA_MODE)
            rsaCipher.init(Cipher.DECRYPT_MODE, secretKey)
            return rsaCipher.doFinal(encryptedData)
        }
        val cipher = Cipher.getInstance(AES_MODE)
        val iv = FIXED_IV.toByteArray(Charsets.UTF_8)
        val spec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        // doFinal checks the GCM tag and throws if the stored bytes were altered or were made
        // under another key.
        return cipher.doFinal(encryptedData)
    }

    /**
     * Only the ciphertext is removed. apply writes asynchronously, so true means the edit was
     * queued. If the key store entry remains, the next getKey finds the entry but no ciphertext,
     * and returns null.
     */
    fun deleteSharedPreference() : Boolean {
        return try {
            val preferences =
                context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
            val prefEditor = preferences.edit()
            prefEditor.remove(ENCRYPTED_KEY)
            prefEditor.apply()
            true
        } catch (exception: Exception) {
            false
        }
    }

    fun getKey(): ByteArray? {
        // The key store entry decides the path. With no entry, a new key is made, encrypted and
        // stored. With one, the stored ciphertext is decrypted; with none stored, null is returned.
        return if (getSecretKeyFromAKS() == null) { //Generating encrypted key
            val secureRealmKey = generateSecureRealmKey()
            val secretKey = generateNewKey()
            val encryptedData = secretKey?.let { encrypt(secureRealmKey, it) }
            // storeKeyInSharedPref returns Unit, so this returns null only when there was no key
            // or no ciphertext.
            encryptedData?.let { storeKeyInSharedPref(ENCRYPTED_KEY, it) } ?: return null
            secureRealmKey
        } else { // fetching encrypted key
            val encryptedData = getDataFromSharedPreferences(ENCRYPTED_KEY) ?: return null
            return decrypt(encryptedData, getSecretKeyFromAKS())
        }
    }

    /**
     * After this, the next getKey finds no entry and makes a fresh key whose ciphertext replaces
     * the stored one. The old 64-byte key is then no longer returned. Failures are logged and
     * return false.
     */
    fun deleteKeyFromKeystore() : Boolean {
        return try {
            keyStore?.deleteEntry(ALIAS)
            true
        } catch (exception: Exception) {
            LogUtil.e("KeyStore", exception.localizedMessage)
            false
        }
    }

    companion object {
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
        private const val AES_MODE = "AES/GCM/NoPadding"
        private const val RSA_MODE = "RSA/ECB/PKCS1Padding"
        private const val SHARED_PREFERENCE_NAME = "RealmSharedPref"
        private const val ENCRYPTED_KEY = "EncryptedKey"
        private const val ALIAS = "ImageCapture"
        private const val FIXED_IV = "IV_encrptKeY"
    }
}
