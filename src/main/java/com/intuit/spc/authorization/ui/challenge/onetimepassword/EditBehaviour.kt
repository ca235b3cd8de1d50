/*
 * Sealed, parcelable choices for how an edit request is handled: not editable, back out, or show
 * an editor dialog that carries its editor data and update delegate.
 */
package com.intuit.spc.authorization.ui.challenge.onetimepassword

import android.os.Parcelable
import com.intuit.spc.authorization.ui.challenge.onetimepassword.editor.ConfirmationEditorData
import com.intuit.spc.authorization.ui.challenge.onetimepassword.updateuserinfo.UpdateUserInfoDelegate
import kotlinx.parcelize.Parcelize

sealed class EditBehaviour : Parcelable {
    @Parcelize
    object NotEditable : EditBehaviour()

    @Parcelize
    object BackOut : EditBehaviour()

    /**
     * As a data class, two instances are equal when both wrapped values are equal.
     */
    @Parcelize
    data class ShowEditorDialog(
        val confirmationEditorData: ConfirmationEditorData,
        val updateUserInfoDelegate: UpdateUserInfoDelegate
    ) : EditBehaviour()
}
