/*
 * Shows one captured or picked image for review and turns the user's choices into the result
 * bytes. Init takes the capture bytes, or reads them through the content resolver from the Uri,
 * decodes them, applies the stored rotation and wires the overlay's buttons. The view keeps one
 * bitmap: rotate() replaces it with a copy turned 90 degrees and counts quarter turns, and crop
 * mode puts a single HighlightView on the image view. done() compresses the shown bitmap, pairs it
 * with the crop quad when crop mode is on and the configured target resolution, and hands the
 * output to the listener. While no listener is set, done, retake and back only make their own view
 * changes.
 */
package com.intuit.mobilelib.imagecapture

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.common.clickWithDebounce
import com.intuit.mobilelib.imagecapture.crop.HighlightView
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvc

/**
 * The single-image preview: the picture as taken or picked (turned by its rotation), turned further
 * by the rotate button and cropped with the crop button's corners. Done hands the listener the
 * result as a JPEG; retake and back ask for another picture.
 */
class ImagePreviewView(context: Context, private val imageData: ImageData, viewMvcFactory: ViewMvcFactory) :
    FrameLayout(context) {

    private val utils = Utils()
    private var imagePreviewListener: ImagePreviewListener? = null
    private var debug = false
    private var croppingEnabled = false
    /**
     * Quarter turns added by the rotate button, kept in 0..3; done() reports turns * 90 as the
     * result's rotation.
     */
    private var turns = 0
    /**
     * The bitmap on screen, already turned; null when the bytes could not be read or decoded, and
     * then crop mode shows no corners and done() returns without reporting.
     */
    private var bitmap: Bitmap? = null
    private val overlay: View =
        LayoutInflater.from(context).inflate(R.layout.batch_sc_imagecapture_default_image_preview_overlay, this, false)
    private val imageView: ICImageView = overlay.findViewById(R.id.imagePreview_IV)
    private val mvc: SingleImagePreviewMvc = viewMvcFactory.getSingleImagePreviewMvc(overlay, this)

    init {
        addView(overlay)
        // Capture bytes win; only when there are none is the Uri opened, and a provider that gives
        // no stream leaves bytes null.
        val bytes = imageData.imageData ?: imageData.imageURI?.let { uri ->
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        }
        // The stored rotation is applied once here, so later turns start from the upright picture.
        bitmap = utils.byteToBitmap(bytes)?.let { utils.rotateBitmap(it, imageData.imageRotation.toFloat()) }
        imageView.setImageBitmap(bitmap)
        // The rotate button's description starts at zero turns.
        mvc.setRotateBtnContentDescription(turns)
        overlay.findViewById<View>(R.id.imagePreviewDone_Button).clickWithDebounce { done() }
        overlay.findViewById<View>(R.id.imagePreviewRetake_Button).clickWithDebounce { imagePreviewListener?.onImagePicRetake() }
        // The crop and no-crop button rows each have their own back and rotate buttons, so both
        // ids get the same handler.
        listOf(R.id.imagePreviewBack_Button, R.id.imagePreviewBack_ButtonNoCrop).forEach { id ->
            overlay.findViewById<View>(id).clickWithDebounce { handleBackButton() }
        }
        listOf(R.id.imagePreviewRotate_Button, R.id.imagePreviewRotate_ButtonNoCrop).forEach { id ->
            overlay.findViewById<View>(id).clickWithDebounce { rotate() }
        }
        overlay.findViewById<View>(R.id.imagePreviewCrop_Button).clickWithDebounce { setCroppingEnabled(true) }
        overlay.findViewById<View>(R.id.imagePreviewCropBack_Button).clickWithDebounce { setCroppingEnabled(false) }
        // Starts outside crop mode: the top button row shows and the crop row is hidden.
        showCropState()
    }

    fun setImagePreviewListener(listener: ImagePreviewListener?) {
        imagePreviewListener = listener
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun getCroppingEnabled() = croppingEnabled

    /**
     * Always rebuilds the highlight: clear() drops any earlier one, then one with the default
     * corners for the current bitmap's width and height is added, so calling it again after a turn
     * fits the corners to the new size.
     */
    fun setCroppingEnabled(enabled: Boolean) {
        croppingEnabled = enabled
        imageView.clear()
        val shown = bitmap
        if (enabled && shown != null) {
            val (rect, quad) = utils.getDefaultCropPoints(shown.width, shown.height)
            imageView.add(HighlightView(imageView).apply {
                setup(imageView.scaleMatrix, rect, quad, false)
                setDebugFallback(debug)
                setFocus(true)
            })
            imageView.toggleHighlightViews(true)
        }
        showCropState()
    }

    private fun showCropState() {
        overlay.findViewById<View>(R.id.imagePreviewCropButtonList).visibility = if (croppingEnabled) VISIBLE else GONE
        overlay.findViewById<View>(R.id.imagePreviewTopButtonList).visibility = if (croppingEnabled) GONE else VISIBLE
    }

    fun setContext(context: Context) {
        imageView.setContext(context)
    }

    /**
     * An open crop is redrawn with fresh default corners; corners the user moved are not kept.
     */
    fun onActivityStateChanged() {
        if (croppingEnabled) setCroppingEnabled(true)
    }

    fun clearImageView() {
        imageView.clear()
        imageView.setImageBitmap(null)
    }

    /**
     * Back first leaves crop mode; only outside it does it cancel capture through the listener.
     */
    fun handleBackButton() {
        if (croppingEnabled) setCroppingEnabled(false) else imagePreviewListener?.onImageCaptureCancel()
    }

    private fun rotate() {
        // Each turn makes a new bitmap 90 degrees on from the shown one; from turns 3, one more
        // tap gives (3 + 1) % 4 = 0.
        bitmap = bitmap?.let { utils.rotateBitmap(it, 90f) }
        turns = (turns + 1) % 4
        imageView.setImageBitmap(bitmap)
        mvc.setRotateBtnContentDescription(turns)
        // Refits the crop corners to the turned bitmap, dropping any the user moved.
        if (croppingEnabled) setCroppingEnabled(true)
    }

    private fun done() {
        val shown = bitmap ?: return
        // Only in crop mode is the crop the first highlight's quad paired with the bitmap's full
        // rect; otherwise null is passed.
        val crop = imageView.highlightViews.firstOrNull()?.takeIf { croppingEnabled }?.let {
            utils.getImageRect(shown) to it.cropQuad
        }
        val config = ImageCaptureInitializer.getImageCaptureConfig()
        // The shown bitmap is already turned, so it goes to the output step with a rotation of 0.
        val result = utils.generateFinalImageOutput(utils.compressBitmap(shown), crop, 0f, config.targetImageResolution, "None")
        // The original bytes come from the incoming ImageData and are null for an image picked by
        // Uri; two rotate taps report rotation 180.
        imagePreviewListener?.onImagePreviewDone(ImageData(imageData.imageData, result, turns * 90))
    }
}
