package com.intuit.spc.authorization.ui.challenge.collectcontactinfo

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Super class for the password collection requirement
 */
internal sealed class PasswordRequirementType : Parcelable {
    /**
     * Password should not be collected or re-collected
     */
    @Parcelize
    object None : PasswordRequirementType()

    /**
     * Password should be collected immediately with no expiry period
     */
    @Parcelize
    object Immediately : PasswordRequirementType()

    /**
     * Password should be collected with an expiration given in milliseconds
     */
    @Parcelize
    class AfterMillis(val millis: Long) : PasswordRequirementType()
}
