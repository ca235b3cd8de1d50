package com.intuit.spc.authorization.handshake.internal

/**
 * Argument checks of the public API: a bad argument throws IllegalArgumentException.
 */
object ParamValidator {
    @JvmStatic
    fun checkIsNotNull(value: Any?, name: String) {
        requireNotNull(value) { "$name must not be null" }
    }

    @JvmStatic
    fun checkIsNotNullOrEmptyString(value: String?, name: String) {
        require(!value.isNullOrEmpty()) { "$name must not be null or empty" }
    }
}
