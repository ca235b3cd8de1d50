package com.intuit.mobilelib.imagecapture.batch

import com.intuit.mobilelib.imagecapture.ImagePreviewListener

/**
 * A preview listener that takes the batch as the ids of its images (ImageCaptureFileManager reads them).
 */
interface ImageListBatchCaptureListener : ImagePreviewListener {
    fun onImageListForBatchCapturedImages(imageIds: List<String>)
}
