package com.intuit.mobile.detectors;

/**
 * Gets the result of OrientationDetector.detect: the detected orientation and the detector's
 * analytics text.
 */
public interface OrientationDetectorCallback {
    void onOrientationDetectionComplete(OrientationType detectedOrientationType, String analyticsString);
}
