/*
 * Builds the view objects for the image preview screens. Each get method constructs a new Mvc
 * implementation from the shared dependencies held in the constructor, plus the parent view group
 * the caller passes. The factory keeps no state beyond those constructor values, so repeated calls
 * return separate instances. The batch preview implementation also receives the factory itself.
 */
package com.intuit.mobilelib.imagecapture.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchImagePreviewMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchPreviewAnimationUtils
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.reorderThumbnailListItem.ReorderThumbnailListItemMvcImp
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvcImp
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvc
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.SingleImagePreviewMvcImpl

class ViewMvcFactory(val contextUtils: ContextUtils,
                     val layoutInflater: LayoutInflater,
                     val uiConfigWrapper : UIConfigWrapper,
                     val imageLoader: ImageLoader,
                     val utils: Utils,
                     val animationUtils: BatchPreviewAnimationUtils,
                     val accessibilityHelper: AccessibilityHelper
) {
    fun getBatchImagePreviewMvc(parant: ViewGroup?): BatchImagePreviewMvc {
        // Passes this factory in as well, along with the animation helper, which no other builder
        // here uses.
        return BatchImagePreviewMvcImpl(layoutInflater,parant,uiConfigWrapper,this,utils,animationUtils,accessibilityHelper)
    }

    /**
     * Takes the same arguments as getThumbnailListItemMvc but returns the concrete reorder item
     * type instead of an interface.
     */
    fun getReorderThumbnailListItemMvc(parant: ViewGroup?): ReorderThumbnailListItemMvcImp {
        return ReorderThumbnailListItemMvcImp( contextUtils, layoutInflater,parant, imageLoader, utils)
    }

    /**
     * Unlike the other builders, this one also needs an existing root view, passed first; parant
     * may still be null.
     */
    fun getSingleImagePreviewMvc(rootView: View, parant: ViewGroup?): SingleImagePreviewMvc {
        return SingleImagePreviewMvcImpl(rootView, layoutInflater,parant,uiConfigWrapper,accessibilityHelper)
    }

    fun getThumbnailListItemMvc(parant: ViewGroup?): ThumbnailListItemMvc {
        return ThumbnailListItemMvcImp( contextUtils, layoutInflater,parant, imageLoader,utils)
    }
}
