// Stand-in for the Scanbot SDK's licence check (the library's wrapper around the proprietary Scanbot
// SDK, which no registry serves): there is no licence, so it always answers inactive and the camera
// capture path stops there.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk;

import android.app.Activity;

public class ScanbotSDK {

    public ScanbotSDK(Activity activity) {
    }

    public boolean isLicenseActive() {
        return false;
    }
}
