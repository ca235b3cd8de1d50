/*
 * Holds a file's name and raw bytes until they become a file field.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

internal class QuickBaseFile(
    val filename: String,
    val bytes: ByteArray
)
