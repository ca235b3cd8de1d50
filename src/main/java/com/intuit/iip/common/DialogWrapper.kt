/*
 * Builds and shows AlertDialogs for one Context: a non-cancelable progress dialog, and message
 * dialogs that come from getDialogBuilder. The only shared state is the progress dialog reference.
 * Each showProgressDialog call replaces it, so dismissProgressDialog only closes the most recent
 * one. showProgressWhen drives that pair from a LiveData<Boolean>. Errors while showing or
 * dismissing the progress dialog are logged, not thrown.
 */
package com.intuit.iip.common

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.intuit.spc.authorization.R
import com.intuit.spc.authorization.handshake.internal.Logger

class DialogWrapper(val context: Context) {
    private var progressDialog: Dialog? = null

    fun showProgressDialog(@StringRes messageResId: Int = R.string.please_wait) {
        try {
            val view =  LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
            view.findViewById<TextView>(R.id.message).setText(messageResId)
            progressDialog = AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create()
            progressDialog?.show()
        } catch (e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    fun showProgressWhen(owner: LifecycleOwner, liveData: LiveData<Boolean>) {
        // Each call adds another observer, so calling this twice makes every emission show or
        // dismiss twice.
        liveData.observe(owner) {
            if (it) {
                showProgressDialog()
            } else {
                dismissProgressDialog()
            }
        }
    }

    fun dismissProgressDialog() {
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
            Logger.getInstance().log(e)
        }
    }

    fun showCancelableDialog(title: String?, message: String?, onDismiss: (() -> Unit)? = null) {
        val builder = getDialogBuilder(title, message)
            .setCancelable(true)
        // Resolves to the Builder.show extension below, which adds an OK button and the dismiss
        // listener before showing.
        builder.show(onDismiss)
    }

    fun showDialog(
        title: String?,
        message: String?,
        positiveButton: String?,
        negativeButton: String?,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        val builder = getDialogBuilder(title, message, positiveButton, negativeButton, onPositive, onNegative, onDismiss)
            .setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The OK button only dismisses. Any dismissal, whether from OK, back or an outside tap, then
     * runs onDismiss. This replaces a listener already set on the builder.
     */
    fun AlertDialog.Builder.show(onDismiss: (() -> Unit)? = null) {
        setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { onDismiss?.invoke() }
            .create()
            .show()
    }

    fun getDialogBuilder(
        title: String?,
        message: String?,
        positiveButton: String? = null,
        negativeButton: String? = null,
        onPositive: (() -> Unit)? = null,
        onNegative: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)

        // A button is added whenever its label is given; its callback is optional.
        if (positiveButton != null) {
            // onPositive runs before dismiss, so a given onDismiss fires after it.
            builder.setPositiveButton(positiveButton) { di: DialogInterface, _ ->
                onPositive?.invoke()
                di.dismiss()
            }
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton) { di: DialogInterface, _ ->
                onNegative?.invoke()
                di.dismiss()
            }
        }
        // The listener is set even when onDismiss is null. This keeps the dismiss path the same
        // for every dialog built here.
        builder.setOnDismissListener { onDismiss?.invoke() }
        return builder
    }
}
