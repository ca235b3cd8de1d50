/*
 * Supplies the KeyStore needed by KeyStoreProvider by delegating to CryptoUtility.generateKeyPair
 * with the stored Context.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context

import com.intuit.spc.authorization.handshake.internal.security.CryptoUtility

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException

/**
 * Android specific implementation of the [KeyStoreProvider] interface
 */
class AndroidKeyStoreProvider(private val context: Context) : KeyStoreProvider {
    /**
     * The declared checked exceptions let Java callers catch failures raised while the key store
     * is produced, since Kotlin itself does not enforce them.
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class
    )
    override fun getKeyStore(): KeyStore {
        // Nothing is cached here, so every call runs generateKeyPair again.
        return CryptoUtility.generateKeyPair(context)
    }
}
