package com.intuit.mobilelib.imagecapture;

/**
 * The camera view the capture screen drives (the capture screen keeps a field of this type).
 */
public interface ImageCaptureViewInterface {
}
