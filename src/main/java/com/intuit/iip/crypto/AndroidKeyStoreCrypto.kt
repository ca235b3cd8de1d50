/*
 * Encrypts and decrypts byte arrays with an AES key kept in the Android keystore under the given
 * alias, using GCM with no padding. The key is found or created on first use. encrypt returns the
 * ciphertext together with the IV the cipher chose, and decrypt needs both back unchanged.
 */
package com.intuit.iip.crypto

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class AndroidKeyStoreCrypto(private val alias: String) : Crypto {

    /**
     * The key is resolved on first access. An existing entry under alias is reused; otherwise a
     * new AES key limited to GCM and no padding is generated. Both calls therefore share one key
     * across runs.
     */
    private val secretKey: SecretKey by lazy {
        KeyStore.getInstance(ANDROID_KEY_STORE).run {
            // The keystore must be loaded before containsAlias or getEntry work; null means no
            // load parameters.
            load(null)
            if (containsAlias(alias)) {
                (getEntry(alias, null) as KeyStore.SecretKeyEntry).secretKey
            } else {
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE)
                    .apply {
                        init(
                            KeyGenParameterSpec.Builder(
                                alias,
                                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                            )
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                .build()
                        )
                    }
                    .generateKey()
            }
        }
    }

    override fun encrypt(plaintext: ByteArray): EncryptedData {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(Cipher.ENCRYPT_MODE, secretKey)
        }
        val ciphertext = cipher.doFinal(plaintext)
        // No IV is passed to init, so the cipher picks one, and it must be stored with the
        // ciphertext.
        val iv = cipher.iv
        return EncryptedData(ciphertext, iv)
    }

    override fun decrypt(encryptedData: EncryptedData): ByteArray {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The 128-bit tag length and the stored IV must match what encryption used, or doFinal
            // throws.
            init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_LENGTH, encryptedData.iv))
        }

        return cipher.doFinal(encryptedData.ciphertext)
    }

    companion object {
        private const val GCM_LENGTH = 128
        private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    }
}
