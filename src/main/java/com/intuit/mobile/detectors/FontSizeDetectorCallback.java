package com.intuit.mobile.detectors;

/**
 * Gets the result of FontSizeDetector.detect: the detected font size and the detector's analytics
 * text.
 */
public interface FontSizeDetectorCallback {
    void onFontSizeDetectionComplete(int detectedFontSize, String analyticsString);
}
