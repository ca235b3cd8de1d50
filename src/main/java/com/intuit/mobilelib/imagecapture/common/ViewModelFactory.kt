/*
 * Holds the batch-review start flag and passes it to each image-preview view model factory it
 * builds.
 */
package com.intuit.mobilelib.imagecapture.common

class ViewModelFactory(private val shouldBatchReviewStartFromFirstPosition: Boolean) {

  fun getImagePreviewFragmentViewModel(): ImagePreviewBatchImageControllerViewModelFactory {
    return ImagePreviewBatchImageControllerViewModelFactory(shouldBatchReviewStartFromFirstPosition)
  }
}
