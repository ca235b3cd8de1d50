/*
 * Holds the outcome of a check: passed, or failed with a message.
 */
package com.intuit.spc.authorization.ui.common.view.validatededittext

sealed class ValidationResult {
    class Failed(val message: String) : ValidationResult()
    object Passed : ValidationResult()
}
