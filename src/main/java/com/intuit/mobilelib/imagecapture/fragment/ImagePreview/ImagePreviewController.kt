/*
 * Holds the screen logic behind the image-preview fragment. The fragment forwards each lifecycle
 * callback to the matching method here, and subclasses override those hooks; onBackPressed and
 * onCreateView are required. The shared helpers act on the wrapped fragment and its activity: they
 * read the serialized image data from the arguments, lock or release screen orientation, hide the
 * status bar and retain the fragment instance. The fragment sets viewLifecycleOwner just before
 * onCreateView, so reading it earlier throws.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.util.Utils

abstract class ImagePreviewController {

    val context: Context

    val fragment: Fragment

    val viewMvcFactory: ViewMvcFactory

    /**
     * The fragment sets this in onCreate and again whenever it is given a new listener; it stays
     * null until one is supplied.
     */
    open var imagePreviewListener: ImagePreviewListener? = null

    lateinit var viewLifecycleOwner: LifecycleOwner

    constructor(
        context: Context,
        fragment: Fragment,
        viewMvcFactory: ViewMvcFactory
    ) {
        this.context = context
        this.fragment = fragment
        this.viewMvcFactory = viewMvcFactory
    }

    fun getImageData(bundle: Bundle?): ImageData? {
        // Gives null when the bundle is absent or the key is missing; a stored value of another
        // type makes the cast throw.
        return if (bundle != null) bundle.getSerializable(ImagePreviewFragment.ARG_IMAGE_DATA) as ImageData? else null
    }

    fun releaseOrientationLock() {
        // Undoes setLockOrientation and setLockPortraitOrientation by letting the system choose
        // orientation again; requireActivity throws if the fragment is detached.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    val arguments: Bundle?
        get() = fragment.arguments

    fun requireActivity(): FragmentActivity {
        return fragment.requireActivity()
    }

    fun setFullScreen() {
        val view = fragment.activity?.window?.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        // Replaces all system UI visibility flags with the fullscreen flag alone, and does nothing
        // when there is no activity or window.
        view?.systemUiVisibility = uiOptions
    }

    fun setLockOrientation() {
        // Skipped when the fragment is not attached, since requireActivity would then throw.
        if (fragment.isAdded) {
            requireActivity().requestedOrientation = Utils.getScreenOrientation(context)
        }
    }

    fun setLockPortraitOrientation() {
        if (fragment.isAdded) {
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    fun setRetainInstance() {
        fragment.retainInstance = true
    }

    open fun onActivityCreated(savedInstanceState: Bundle?) {}

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    abstract fun onBackPressed(): Boolean

    open fun onCreate(savedInstanceState: Bundle?) {}

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    open fun onDestroy() {}

    open fun onDestroyView() {}

    open fun onResume() {}

    open fun onSaveInstanceState(outState: Bundle?) {}

    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
}
