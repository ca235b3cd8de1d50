package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.Constants

/**
 * ImagePreview View Model
 */
class ImagePreviewBatchImageControllerViewModel(
    private val shouldBatchReviewStartFromFirstPosition: Boolean
) : ViewModel() {
    // Set to `true` when the preview is loaded for the first time and `false` therefrom
    var firstTimeLoadingPreview = true
    // State of the preview view
    val currentState by lazy {
        // Starts in the plain preview state. Lazy, so the LiveData is built on first access.
        MutableLiveData<String>().apply {
            value = Constants.ImagePreviewState.imagePreviewView
        }
    }
    /**
     * Holds no value until one is posted, so observers see nothing at first.
     */
    val temporaryReorderedList by lazy {
        MutableLiveData<List<PictureItem>>()
    }

    /**
     * Seeded from the constructor flag.
     */
    val shouldStartFromFirstPosition by lazy {
        MutableLiveData<Boolean>().apply {
            value = shouldBatchReviewStartFromFirstPosition
        }
    }
}
