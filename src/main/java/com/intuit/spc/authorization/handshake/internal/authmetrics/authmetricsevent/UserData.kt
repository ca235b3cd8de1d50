/*
 * Wraps a nullable user id pseudonym under the userIdPseudonym key.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import com.google.gson.annotations.SerializedName

internal class UserData(@SerializedName("userIdPseudonym") private val userIdPseudonym: String?)
