package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage

import com.intuit.mobilelib.imagecapture.common.views.ObservableViewMvc

/**
 * The overlay of the single-image preview: its bars and buttons, styled from the configuration.
 */
interface SingleImagePreviewMvc : ObservableViewMvc<SingleImagePreviewMvc.Listener> {
    interface Listener

    fun setRotateBtnContentDescription(rotation: Int)
}
