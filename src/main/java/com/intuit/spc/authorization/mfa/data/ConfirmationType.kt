package com.intuit.spc.authorization.mfa.data

import android.content.Context

import java.io.Serializable

/**
 * Base class for authentication confirmation methods.
 *
 * Each subclass represents a unique method of mobile authentication confirmation (i.e. SMS)
 * and has the information necessary to render a specific display name on screen.
 */
abstract class ConfirmationType : Serializable {
    abstract fun getDisplayLabel(context: Context): String
    abstract fun getDisplayValue(context: Context?): String?

    open var confirmationCodeLength : Int = 0

    /**
     * Null unless set by the mapping; there, only identity proofing assigns it, and never as null.
     */
    var country: String? = null
    var maskedDestination: String? = null

    /**
     * Prints only the masked destination and code length; country is left out.
     */
    override fun toString(): String {
        return "Confirmation To: ${maskedDestination} codeLength: ${confirmationCodeLength}"
    }
}
