/*
 * Exception type, open for subclassing, with an optional message and cause.
 */
package com.intuit.iip.fido.nnl.exception

open class NnlException(message: String? = null, ex: Throwable? = null) : Exception(message, ex)
