package com.intuit.mobilelib.imagecapture;

/**
 * What the preview screen reports to its host: the image accepted, capture cancelled, or a retake
 * asked for.
 */
public interface ImagePreviewListener {
    void onImagePreviewDone(ImageData imageData);

    void onImageCaptureCancel();

    void onImagePicRetake();
}
