/*
 * Shows a dialog that cannot be cancelled and explains missing permissions, offering settings or
 * cancel. Its subtitle depends on whether camera and read-storage access are granted when the
 * dialog is built. The host must implement PermissionsDialogListener. onAttach checks this and
 * runs before onCreateDialog. Each button dismisses the dialog first and then reports the click to
 * that listener, passing this fragment.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.intuit.qbes.mobilescanner.R

class PermissionsDialogFragment : DialogFragment() {

    interface PermissionsDialogListener {
        fun onDialogSettingClick(dialog: DialogFragment)
        fun onDialogCancelClick(dialog: DialogFragment)
    }

    /**
     * Assigned in onAttach. The button handlers rely on it being set by then.
     */
    internal lateinit var listener: PermissionsDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // With no activity, the base dialog is returned without the custom view or buttons.
        if (activity != null) {
            return requireActivity().let { x ->

                val dialog = Dialog(x, R.style.PermissionsDialog)
                val inflater = x.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_permissions, null)

                val isCamera = ContextCompat.checkSelfPermission(dialogView.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                val isStorage = ContextCompat.checkSelfPermission(dialogView.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                // Example: camera granted and storage denied selects permissions_subtitle_3. When
                // both are denied, no branch matches and the subtitle keeps the layout's own text.
                when {
                    isCamera && isStorage -> {
                        dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_1)
                    }
                    isCamera && !isStorage -> {
                        dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_3)
                    }
                    !isCamera && isStorage -> {
                        dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_2)
                    }
                }

                dialogView.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                    dialog.dismiss()
                    listener.onDialogCancelClick(this)
                }
                dialogView.findViewById<TextView>(R.id.settingsButton).setOnClickListener {
                    dialog.dismiss()
                    listener.onDialogSettingClick(this)
                }

                dialog.setContentView(dialogView)
                // Set on the fragment, so back presses and outside touches cannot close the
                // dialog, and the user must pick a button.
                isCancelable = false
                dialog
            }
        } else {
            return super.onCreateDialog(savedInstanceState)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is rethrown with a message naming the context.
            listener = context as PermissionsDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException(("$context must implement PermissionsDialogListener"))
        }
    }
}
