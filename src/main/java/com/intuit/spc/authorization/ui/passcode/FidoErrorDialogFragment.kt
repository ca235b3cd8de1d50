package com.intuit.spc.authorization.ui.passcode

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Shows a FIDO error's [AlertDialog], built with its buttons by the screen that failed, as that
 * screen's child, so that it follows the screen's lifecycle.
 */
class FidoErrorDialogFragment : DialogFragment() {
    var alertDialog: AlertDialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = alertDialog ?: super.onCreateDialog(savedInstanceState)
}
