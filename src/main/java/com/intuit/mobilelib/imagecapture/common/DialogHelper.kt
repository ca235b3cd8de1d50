/*
 * Builds and shows the SDK's alert dialogs from string resources, with each button wired to a
 * callback supplied by the caller. Each method queues work on utils.handler and, after show(),
 * calls utils.keepDialogOrientation on the dialog. Only showCameraNotAvailable builds its dialog
 * before posting and returns it. The others build the dialog inside the posted block and return
 * nothing.
 */
package com.intuit.mobilelib.imagecapture.common

import android.app.AlertDialog
import android.content.Context

import com.intuit.mobilelib.imagecapture.R

/**
 * Creates UI Dialogs used in Image Capture SDK.
 */
class DialogHelper constructor(
    private val context: Context,
    private val utils: Utils,
) {

    /**
     * Creates a dialog when camera is not available.
     */
    fun showCameraNotAvailable(positiveCallback: Runnable): AlertDialog? {
        // The dialog is built on the caller's thread so that it can be returned at once; only
        // showing it is deferred.
        val builder = AlertDialog.Builder(context)
        // Not cancelable, so back or an outside touch will not close it; the user has to press OK,
        // which runs positiveCallback.
        builder.setTitle(R.string.uh_oh)
            .setCancelable(false)
            .setMessage(R.string.sc_imagecapture_camera_error_cannot_connect)
            .setPositiveButton(R.string.ok) { _, _ -> positiveCallback.run() }
        val alert = builder.create()
        // When this method returns, the dialog is not yet visible; it appears once utils.handler
        // runs the posted block.
        utils.handler.post {
            alert.show()
            utils.keepDialogOrientation(alert)
        }
        return alert
    }

    /**
     * Dialog displayed when a gallery image has an unsupported format.
     *
     * @param resId Message resource ID.
     */
    fun showGalleryImageFormatError(resId: Int) {
        // Building and showing both happen inside the posted block, so nothing is created until
        // utils.handler runs it.
        utils.handler.post {
            val builder = AlertDialog.Builder(context)
            // The button label is a literal rather than a resource, and its listener is empty, so
            // pressing it only dismisses the dialog.
            builder.setMessage(resId)
                .setCancelable(false)
                .setPositiveButton("ok") { _, _ -> }

            val alert = builder.create()
            alert.show()
            utils.keepDialogOrientation(alert)
        }
    }

    /**
     * Dialog displayed when camera cache gets full while in batch capture mode.
     */
    fun showBatchCaptureCameraCacheFull(callback: Runnable?) {
        // Cancelable, so the user can close the dialog without callback running; a null callback
        // makes the button a plain dismiss.
        utils.handler.post {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.sc_imagecapture_camera_batch_capture_cache_full)
                .setTitle(R.string.sc_imagecapture_camera_batch_capture_cache_full_title)
                .setCancelable(true)
                .setPositiveButton(R.string.sc_imagecapture_camera_batch_capture_cache_full_button) { _, _ ->
                    callback?.run()
                }

            val alert = builder.create()
            alert.show()
            utils.keepDialogOrientation(alert)
        }
    }

    /**
     * The negative button runs the optional negativeCallback; the positive button has an empty
     * listener and only closes the dialog.
     */
    fun showBatchCapturePreviewCacheFull(negativeCallback: (() -> Unit)? = null) {
        utils.handler.post {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full)
                .setTitle(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_title)
                .setCancelable(true)
                .setNegativeButton(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_button_exit) { _, _ ->
                    negativeCallback?.invoke()
                }
                .setPositiveButton(R.string.sc_imagecapture_camera_preview_batch_capture_cache_full_button_upload) { _, _ ->}

            val alert = builder.create()
            alert.show()
            utils.keepDialogOrientation(alert)
        }
    }

    /**
     * Not cancelable, so the user has to pick one of the two buttons, and that button runs its own
     * callback.
     */
    fun showLowStorageWarning(negativeCallback: Runnable, positiveCallback: Runnable) {
        utils.handler.post {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(R.string.sc_imagecapture_storage_low)
                .setTitle(R.string.sc_imagecapture_storage_low_title)
                .setCancelable(false)
                .setNegativeButton(R.string.sc_imagecapture_not_now) { _, _ ->
                    negativeCallback.run()
                }
                .setPositiveButton(R.string.sc_imagecapture_manage) { _, _ ->
                    positiveCallback.run()
                }

            val alert = builder.create()
            alert.show()
            utils.keepDialogOrientation(alert)
        }
    }
}
