/*
 * Hosts the image-preview screen as a thin shell. On creation it gets an ImagePreviewController
 * for its view model from the composition root, then hands every lifecycle callback, back press
 * and activity result to it. Each hand-off is skipped when no controller was obtained; in that
 * case onCreateView returns no view and onBackPressed returns true. A listener given before
 * onCreate is kept and applied once the controller exists, and one given later goes straight to
 * the controller. newInstance packs the image data and the debug and first-capture flags into the
 * fragment's arguments.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel

import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.fragment.BaseFragment

class ImagePreviewFragment : BaseFragment() {
  /**
   * Created lazily with the composition root's factory on first access, which happens in onCreate.
   */
  private val viewModel by viewModels<ViewModel> {
    compositionRoot.viewModelFactory.getImagePreviewFragmentViewModel()
  }

  /**
   * Null until onCreate, and stays null if the composition root returns none, so every callback
   * checks it first.
   */
  private var imagePreviewController: ImagePreviewController? = null

  /**
   * mapped to internal imagePreviewListener
   */
  private var imagePreviewListener: ImagePreviewListener? = null

  /**
   * @see com.intuit.mobilelib.imagecapture.ImagePreviewListener
   */
  fun setImagePreviewListener(ipl: ImagePreviewListener) {
    // Stored here as well so that onCreate can pass it to a controller created later.
    imagePreviewListener = ipl
    if (imagePreviewController != null) {
      imagePreviewController!!.imagePreviewListener = ipl
    }
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    if (imagePreviewController != null) {
      imagePreviewController!!.onActivityCreated(savedInstanceState)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (imagePreviewController != null) {
      imagePreviewController!!.onActivityResult(requestCode, resultCode, data)
    }
  }

  fun onBackPressed(): Boolean {
    // Logged on every back press, even when there is no controller.
    ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBackButtonPreview()
    return if (imagePreviewController != null) imagePreviewController!!.onBackPressed() else true
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Replaced on each onCreate, so a recreated fragment gets a new controller carrying the stored
    // listener.
    imagePreviewController = compositionRoot.getImagePreviewController(viewModel)
    if (imagePreviewController != null) {
      imagePreviewController!!.imagePreviewListener = imagePreviewListener
    }
    if (imagePreviewController != null) {
      imagePreviewController!!.onCreate(savedInstanceState)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    if (imagePreviewController != null) {
      // Must be set before the controller's onCreateView runs, because it is a lateinit property
      // there and reading it unset throws.
      imagePreviewController!!.viewLifecycleOwner = viewLifecycleOwner
    }
    return if (imagePreviewController != null) imagePreviewController!!.onCreateView(
      inflater,
      container,
      savedInstanceState
    ) else null
  }

  override fun onDestroy() {
    super.onDestroy()
    if (imagePreviewController != null) {
      imagePreviewController!!.onDestroy()
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    if (imagePreviewController != null) {
      imagePreviewController!!.onDestroyView()
    }
  }

  override fun onResume() {
    super.onResume()
    if (imagePreviewController != null) {
      imagePreviewController!!.onResume()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    if (imagePreviewController != null) {
      imagePreviewController!!.onSaveInstanceState(outState)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    if (imagePreviewController != null) {
      imagePreviewController!!.onViewCreated(view, savedInstanceState)
    }
  }

  companion object {
    const val ARG_IMAGE_DATA = "imageData"
    const val ARG_IS_MULTIPAGEDOCUMENT = "isMultiPageDocument"
    val CROP_KEY = "croppingEnabled"
    const val ARG_DEBUG = "debug"
    const val ARG_IS_FIRST_CAPTURE = "isFirstCapture"

    fun newInstance(imageData: ImageData, debug: Boolean): ImagePreviewFragment {
      // Defaults isFirstCapture to true.
      return newInstance(imageData, debug, true)
    }

    fun newInstance(
      imageData: ImageData,
      debug: Boolean,
      isFirstCapture: Boolean
    ): ImagePreviewFragment {
      val imagePreviewFragment = ImagePreviewFragment()
      val args = Bundle()
      // Stored as Serializable under the same key that ImagePreviewController.getImageData reads
      // back.
      args.putSerializable(ARG_IMAGE_DATA, imageData)
      args.putBoolean(ARG_DEBUG, debug)
      args.putBoolean(ARG_IS_FIRST_CAPTURE, isFirstCapture)
      imagePreviewFragment.arguments = args
      return imagePreviewFragment
    }
  }
}
