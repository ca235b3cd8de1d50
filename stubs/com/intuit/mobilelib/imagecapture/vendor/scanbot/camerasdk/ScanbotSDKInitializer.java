// Stand-in for the Scanbot SDK's start-up (the library's wrapper around the proprietary Scanbot SDK,
// which no registry serves): records that the SDK was started once in this process. It installs no
// licence key, so the licence stays inactive (see ScanbotSDK).
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk;

import android.app.Application;

public final class ScanbotSDKInitializer {

    private static boolean initialized;

    private ScanbotSDKInitializer() {
    }

    public static void initialize(Application application) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
