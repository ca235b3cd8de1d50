/*
 * Labels the account-recovery choice from a string resource; it has no destination, so its display
 * value is always null.
 */
package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R

/**
 * Confirmation by answering account-recovery questions (the AR_OOW_KBA challenge).
 */
class AccountRecoveryConfirmationType : ConfirmationType() {
    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_account_recovery_label)
    override fun getDisplayValue(context: Context?): String? = null
}
