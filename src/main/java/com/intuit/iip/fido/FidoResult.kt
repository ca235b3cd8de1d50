/*
 * Outcome of a FIDO call: success, cancellation, or failure with its cause.
 */
package com.intuit.iip.fido

sealed class FidoResult {
    object Success : FidoResult()
    object Cancel : FidoResult()
    class Failure(val throwable: Throwable) : FidoResult()
}
