package com.intuit.spc.authorization.dto

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Filters accounts by the requested [userId]. A user ID matches when it equals [userId],
 * ignoring case.
 */
@Parcelize
class AccountFilter(private val userId: String) : Parcelable {
    /**
     * A null user ID never matches; otherwise "Bob" matches "bob".
     */
    internal fun matches(otherUserId: String?): Boolean =
        otherUserId != null && otherUserId.equals(userId, true)
}
