/*
 * Holds the library version string, which defaults to the value given here.
 */
package com.intuit.spc.authorization.handshake.internal.authmetrics.authmetricsevent

import com.google.gson.annotations.SerializedName

internal data class LibraryData(@SerializedName("version") private val version: String = "6.5.2")
