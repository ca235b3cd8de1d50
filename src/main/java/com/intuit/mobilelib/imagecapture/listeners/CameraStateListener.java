package com.intuit.mobilelib.imagecapture.listeners;

/** What the camera view tells the capture screen about the camera. */
public interface CameraStateListener {
    void onCameraError();

    void onStartCapturing();

    void onStopCapturing();
}
