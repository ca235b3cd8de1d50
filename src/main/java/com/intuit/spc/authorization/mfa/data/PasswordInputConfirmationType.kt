package com.intuit.spc.authorization.mfa.data

import android.content.Context

import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.transactions.dataobjects.ChallengeOption

/**
 * Confirmation by entering the account's password; keeps the challenge option it was made from.
 */
class PasswordInputConfirmationType(val challengeOption: ChallengeOption) : ConfirmationType() {
    override fun getDisplayLabel(context: Context) = context.getString(R.string.mfa_password_label)
    override fun getDisplayValue(context: Context?): String? = null
}
