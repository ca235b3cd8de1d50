/*
 * Lets a ViewModelProvider build the batch preview's view model with a constructor argument:
 * whether review starts from the first image.
 */
package com.intuit.mobilelib.imagecapture.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.ImagePreviewBatchImageControllerViewModel

/**
 * Makes the batch preview's view model with the review start flag.
 */
class ImagePreviewBatchImageControllerViewModelFactory(private val shouldBatchReviewStartFromFirstPosition: Boolean) :
    ViewModelProvider.Factory {

    /**
     * Unchecked: whatever class is asked for, the batch preview view model is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ImagePreviewBatchImageControllerViewModel(shouldBatchReviewStartFromFirstPosition) as T
}
