// Stand-in for the capture library's auto-capture callback of its Scanbot camera wrapper (the
// proprietary Scanbot SDK, which no registry serves): what the camera view tells the screen about
// auto snapping.
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

public interface AutoCaptureListener {
    void onAutoCaptureStatusChange(boolean status, boolean areThereHandlers);

    boolean onAutoSnapping();
}
