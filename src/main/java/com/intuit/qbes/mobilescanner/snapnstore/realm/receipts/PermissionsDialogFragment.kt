package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.intuit.qbes.mobilescanner.R

/**
 * Dialog that asks for camera and storage access. The host receives its two button clicks through
 * PermissionsDialogListener.
 */
class PermissionsDialogFragment : DialogFragment() {

    /**
     * Assigned in onAttach, so it is set before any button can be clicked.
     */
    internal lateinit var listener: PermissionsDialogListener

    /* The activity that creates an instance of this dialog fragment must
 * implement this interface in order to receive event callbacks.
 * Each method passes the DialogFragment in case the host needs to query it. */
    interface PermissionsDialogListener {
        fun onDialogCancelClick(dialog: DialogFragment)
        fun onDialogSettingClick(dialog: DialogFragment)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no activity attached, this falls back to the default dialog, which has none of this
        // layout or its buttons.
        if (activity != null) {

            val dialog = Dialog(requireActivity(), R.style.PermissionsDialog)
            val inflater = requireActivity().layoutInflater
            // No parent is given because the dialog becomes the view's container through
            // setContentView below.
            val dialogView = inflater.inflate(R.layout.dialog_permissions, null)

            // permission checking
            val cameraPermissionGranted = ContextCompat.checkSelfPermission(dialogView.context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            val storagePermissionGranted = ContextCompat.checkSelfPermission(dialogView.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

            // The subtitle names the permission that is still missing. When neither is granted,
            // the layout's own subtitle text stays.
            if (cameraPermissionGranted && storagePermissionGranted) {
                dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_1)
            } else if (cameraPermissionGranted && !storagePermissionGranted) {
                dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_3)
            } else if (!cameraPermissionGranted && storagePermissionGranted) {
                dialogView.findViewById<TextView>(R.id.permissionsSubtitle).text = getString(R.string.permissions_subtitle_2)
            }

            dialogView.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
                // Each button dismisses the dialog first, then passes this fragment to the host.
                dialog.dismiss()
                listener.onDialogCancelClick(this)
            }

            dialogView.findViewById<TextView>(R.id.settingsButton).setOnClickListener {
                dialog.dismiss()
                listener.onDialogSettingClick(this)
            }

            dialog.setContentView(dialogView)

            isCancelable = false

            return dialog
        }
        return super.onCreateDialog(savedInstanceState)
    }

    // Override the Fragment.onAttach() method to instantiate the PermissionsDialogListener
    override fun onAttach(context: Context) {
        // A host that does not implement the listener fails here with ClassCastException, not
        // later on a click.
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PermissionsDialogListener so we can send events to the host
            listener = context as PermissionsDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException(context.toString()
                    + " must implement PermissionsDialogListener")
        }

    }
}
