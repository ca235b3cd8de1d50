/*
 * Pairs a ciphertext with the IV needed to decrypt it.
 */
package com.intuit.iip.crypto

data class EncryptedData(
    val ciphertext: ByteArray,
    val iv: ByteArray
)
