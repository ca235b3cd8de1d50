/*
 * The two outcomes of a passed password check: plain success or update required.
 */
package com.intuit.spc.authorization.ui.challenge.verifypassword

sealed class VerifyPasswordResult {
    object Success : VerifyPasswordResult()
    data class PasswordUpdateRequired(val currentPassword: String) : VerifyPasswordResult()
}
