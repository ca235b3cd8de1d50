/*
 * Builds the single-image preview overlay and applies the configured colours and images to its
 * parts. The constructor takes the supplied view, or inflates the default overlay layout when none
 * is given. It stores the result as rootView and then runs configViews. configViews looks up the
 * overlay's views by role and hands each group, together with one ConfigurableType, to
 * uiConfigWrapper. setRotateBtnContentDescription sends the same rotation to both rotate button
 * variants through accessibilityHelper.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout

import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.common.AccessibilityHelper
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper.ConfigurableType.*
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.BaseImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.widget.TypeFacedButton

/**
 * When view is null, the default layout is inflated against parant; otherwise the caller's view is
 * used as it is.
 */
class SingleImagePreviewMvcImpl(val view: View?,
                                inflater: LayoutInflater,
                                parant: ViewGroup?,
                                uiConfigWrapper: UIConfigWrapper,
                                val accessibilityHelper: AccessibilityHelper)
    : BaseImagePreviewMvcImpl<SingleImagePreviewMvc.Listener>(inflater, parant, uiConfigWrapper), SingleImagePreviewMvc {

    init {
        // attachToRoot is false, so inflate returns the layout's own root rather than parant, and
        // the caller is left to attach it.
        val defaultView = view ?: inflater.inflate(
            R.layout.batch_sc_imagecapture_default_image_preview_overlay,
            parant, false
        )
        // rootView has to be set before configViews runs, since every lookup there goes through
        // it.
        rootView = defaultView
        configViews(rootView, uiConfigWrapper)
    }

    /**
     * Makes eight calls that cover fourteen distinct view ids, and each id appears in exactly one
     * group, so no view receives two conflicting settings.
     */
    fun configViews(rootView: View, uiConfigWrapper: UIConfigWrapper) {

        // The top-bar colour covers all three top rows: the crop-mode row, the normal row and the
        // no-crop row.
        val topBar = PreviewTopBarColor
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<View>(R.id.imagePreviewCropButtonList),
                        rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList),
                        rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonListNoCrop)
                ), topBar
        )

        val bottomBar = PreviewBottomBarColor
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<View>(R.id.imagePreviewBottomLayout)
                ), bottomBar
        )

        val background = PreviewBackgroundColor
        // The background colour goes to both the root layout and the image view, so the area
        // around the image matches the screen.
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<RelativeLayout>(R.id.imagePreviewRootRL),
                        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
                ), background
        )

        val cancelButton = CancelButtonImage
        // The cancel image is shared by the no-crop back button and the crop-mode back button.
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<ImageButton>(R.id.imagePreviewBack_ButtonNoCrop),
                        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewCropBack_Button)
                ), cancelButton
        )

        val returnToImageCapture = ReturnToImageCaptureImage
        // The plain back button gets a different image type from the cancel buttons.
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<ImageButton>(R.id.imagePreviewBack_Button)
                ), returnToImageCapture
        )

        val rotateButton = RotateButtonImage
        // Both rotate button variants share one rotate image.
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button),
                        rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_ButtonNoCrop)
                ), rotateButton
        )

        val cropButton = CropButtonImage
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<ImageButton>(R.id.imagePreviewCrop_Button)
                ), cropButton
        )

        val retakeButton = IQMRetakeButtonColor
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewRetake_Button)
                ), retakeButton
        )

        val previewDoneButton = PreviewDoneButtonColor
        uiConfigWrapper.configViews(
                listOf<View>(
                        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewDone_Button)
                ), previewDoneButton
        )
    }

    /**
     * Both buttons are looked up on each call and given the description for the same rotation
     * value, so the two stay in step.
     */
    override fun setRotateBtnContentDescription(rotation: Int) {
        val rotateButton = rootView
                .findViewById<ImageButton>(R.id.imagePreviewRotate_Button)
        val rotateButtonNoCrop = rootView
                .findViewById<ImageButton>(R.id.imagePreviewRotate_ButtonNoCrop)
        accessibilityHelper.setRotateButtonContentDescription(rotateButton, rotation)
        accessibilityHelper.setRotateButtonContentDescription(rotateButtonNoCrop, rotation)
    }

}
