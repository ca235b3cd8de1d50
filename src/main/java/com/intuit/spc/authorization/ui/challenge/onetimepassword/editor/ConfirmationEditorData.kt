package com.intuit.spc.authorization.ui.challenge.onetimepassword.editor

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data for the confirmation phone editor.
 */
@Parcelize
data class ConfirmationEditorData(
    val confirmationPhone: String,
    val defaultPhoneCountryList: List<String>?,
    val phoneEditorTimerStartTime: Long
) : Parcelable
