package com.intuit.spc.authorization.ui.challenge.onetimepassword.codeentry

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.MutableLiveData
import com.intuit.iip.common.LiveEvent

/**
 * [TextWatcher]: tracks input lifecycle events for the code.
 *
 * @param codeLength The expected length of the code.
 * @param codeEntryStatus [MutableLiveData] for the [CodeEntryStatus].
 * @param onCodeEntered [LiveEvent] for [onCodeEntered].
 */
class CodeEntryTextWatcher(
    private val codeLength: Int,
    private val codeEntryStatus: MutableLiveData<CodeEntryStatus>,
    private val onCodeEntered: LiveEvent<String>
) : TextWatcher {

    override fun afterTextChanged(editable: Editable) {}

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        when {
            // Checked first, so empty text is BLANK even when codeLength is 0.
            charSequence.isEmpty() -> codeEntryStatus.postValue(CodeEntryStatus.BLANK)

            // Only an exact length match verifies: longer input falls through to TYPING, and
            // deleting then retyping the last character posts the code again.
            charSequence.length == codeLength -> {
                codeEntryStatus.postValue(CodeEntryStatus.VERIFYING)
                onCodeEntered.postValue(charSequence.toString())
            }
            else -> codeEntryStatus.postValue(CodeEntryStatus.TYPING)
        }
    }
}
