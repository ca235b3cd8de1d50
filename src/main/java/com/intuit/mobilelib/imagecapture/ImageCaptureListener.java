package com.intuit.mobilelib.imagecapture;

/**
 * What the capture screen reports to its host: an image taken or picked, capture cancelled, or
 * the camera could not be set up.
 */
public interface ImageCaptureListener {
    void onImageCaptureDone(ImageData imageData);

    void onImageCaptureCancel();

    void onImageCaptureInitializationFailure(Exception e);
}
