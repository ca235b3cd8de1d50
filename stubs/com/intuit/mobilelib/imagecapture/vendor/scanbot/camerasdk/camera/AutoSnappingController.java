// Stand-in for the Scanbot camera's auto-snapping controller (the proprietary Scanbot SDK, which no
// registry serves): holds whether auto snapping is on; with no camera it never snaps.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

public class AutoSnappingController {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
