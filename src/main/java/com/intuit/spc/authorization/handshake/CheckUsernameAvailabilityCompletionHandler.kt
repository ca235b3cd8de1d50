/*
 * Subclasses must handle the availability answer; overriding the failure callback is optional,
 * because by default it does nothing.
 */
package com.intuit.spc.authorization.handshake

/**
 * Receives the answer of AuthorizationClient.checkUsernameAvailabilityAsync.
 */
abstract class CheckUsernameAvailabilityCompletionHandler {
    abstract fun onCheckUsernameAvailableSuccess(usernameAvailable: Boolean)

    open fun onCheckUsernameAvailableFailed(exception: Exception) {}
}
