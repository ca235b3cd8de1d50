package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.handshake.internal.transactions.mfa.BaseMFATransaction

/**
 * A confirmation the user completes by typing the code that was sent to its destination; it names
 * the texts of its code-entry screen, the channel the code goes out on and its metrics values.
 */
abstract class ConfirmationCodeEntryType : ConfirmationType() {
    abstract fun getDescription(context: Context): CharSequence
    abstract fun getTitle(): Int
    abstract fun getHelpText(): Int
    abstract fun getChallengeType(): BaseMFATransaction.ChallengeType
    abstract fun getMetricsScreenIdValue(): String
    abstract fun getNegativeMetricsEventValue(): String

    /** The info text's string id; only read when [hasInfo] says there is one. */
    open fun getInfoText(): Int = 0
    open fun hasInfo(): Boolean = false
}
