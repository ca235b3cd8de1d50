// Stand-in for the Scanbot camera's picture callback (the proprietary Scanbot SDK, which no registry
// serves): receives a taken picture's JPEG bytes and its orientation in degrees.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

public interface PictureCallback {
    void onPictureTaken(byte[] image, int imageOrientation);
}
