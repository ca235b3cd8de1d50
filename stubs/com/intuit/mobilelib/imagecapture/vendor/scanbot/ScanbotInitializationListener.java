// Stand-in for the capture library's start-up callback of its Scanbot camera wrapper (the
// proprietary Scanbot SDK, which no registry serves): told when the camera is ready.
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

public interface ScanbotInitializationListener {
    void onScanbotInitialized();
}
