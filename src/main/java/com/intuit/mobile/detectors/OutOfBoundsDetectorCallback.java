package com.intuit.mobile.detectors;

import java.util.ArrayList;

/**
 * Gets the result of OutOfBoundsDetector.detect: whether the document runs out of the frame, the
 * side it does, the detected quad and the detector's analytics text.
 */
public interface OutOfBoundsDetectorCallback {
    void onBoundDetectionComplete(boolean isOutOfBounds, int detectedSide, ArrayList detectedQuad, String analyticsString);
}
