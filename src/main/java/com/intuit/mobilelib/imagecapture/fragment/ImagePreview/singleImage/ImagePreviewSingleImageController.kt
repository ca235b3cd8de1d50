/*
 * Builds the preview view for one captured image from the fragment's arguments and returns it as
 * the fragment's view, then passes lifecycle, back-press and save events on to it. onCreate must
 * run before onCreateView, because onCreateView only returns the view that onCreate built. If no
 * image data was passed, no view is made and the listener is asked for a retake. The listener
 * reaches the view whether it is assigned before or after the view exists. Saving state stores the
 * crop toggle and removes the image data from the arguments.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.ImagePreviewView
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment
import com.intuit.mobilelib.imagecapture.util.LogUtil

class ImagePreviewSingleImageController(context: Context,
                                        fragment: Fragment,
                                        viewMvcFactory: ViewMvcFactory) : ImagePreviewController(context,
                                                                                                 fragment,
                                                                                                 viewMvcFactory) {
    var imagePreviewView: ImagePreviewView? = null

    /**
     * The setter passes the listener on to the view if it exists, and onCreate hands over the
     * current listener when it builds the view, so the order of the two makes no difference.
     */
    override var imagePreviewListener: ImagePreviewListener? = null
        set(value) {
            field = value
            imagePreviewView?.setImagePreviewListener(value)
        }

    /**
     * Null only when the bundle is null; a missing key gives false.
     */
    fun getDebug(bundle: Bundle?): Boolean? = bundle?.getBoolean(ImagePreviewFragment.ARG_DEBUG, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullScreen()
        setRetainInstance()

        val imageData: ImageData? = getImageData(fragment.arguments)
        val debug = getDebug(fragment.arguments)
        if (imageData != null) {
            imagePreviewView = ImagePreviewView(context, imageData, viewMvcFactory).apply {
                setImagePreviewListener(imagePreviewListener)
            }
            imagePreviewView?.setDebug(debug!!)
        } else {
            imagePreviewListener?.onImagePicRetake()
            LogUtil.d("ImageData was null")
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The view is kept from onCreate, so only the saved crop toggle needs to be put back on
        // recreation; a missing key reads as false.
        if (savedInstanceState != null) {
            imagePreviewView?.setCroppingEnabled(savedInstanceState.getBoolean(ImagePreviewFragment.CROP_KEY))
            imagePreviewView?.setContext(context)
        }

        return imagePreviewView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        imagePreviewView?.onActivityStateChanged()
    }

    override fun onDestroy() {
        imagePreviewView?.clearImageView()
        releaseOrientationLock()
    }

    override fun onBackPressed(): Boolean {
        imagePreviewView?.handleBackButton()
        // Always false after the view has handled the press.
        return false
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        // clear the image data held in the arguments
        val multiPageCaptureArguments = arguments
        // Writes null under ARG_IMAGE_DATA, so later reads of that key from these arguments get no
        // image.
        multiPageCaptureArguments?.putSerializable(ImagePreviewFragment.ARG_IMAGE_DATA, null)

        // save crop button state
        if (outState != null)
            // Stores false when no view was ever built.
            outState.putBoolean(ImagePreviewFragment.CROP_KEY, imagePreviewView?.getCroppingEnabled() ?: false)
    }
}
