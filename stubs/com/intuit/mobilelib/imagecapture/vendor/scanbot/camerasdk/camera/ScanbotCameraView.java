// Stand-in for the Scanbot camera view's states (the proprietary Scanbot SDK, which no registry
// serves); the capture screen only sets the camera back to IDLE.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

public final class ScanbotCameraView {

    private ScanbotCameraView() {
    }

    public enum State {
        IDLE
    }
}
