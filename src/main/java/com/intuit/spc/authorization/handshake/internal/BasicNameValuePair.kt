/*
 * Holds one name with an optional value, and equality compares both fields.
 */
package com.intuit.spc.authorization.handshake.internal

internal data class BasicNameValuePair(val name: String, val value: String?)
