/*
 * Writes "tag: message" debug lines through the shared Logger.
 */
package com.intuit.spc.authorization.handshake.internal

object LogUtil {
    @JvmStatic
    fun d(tag: String, message: String) = Logger.getInstance().logDebug("$tag: $message")
}
