package com.intuit.mobilelib.imagecapture;

import android.app.Application;

import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDKInitializer;

/**
 * Entry point of the image capture library: the host app starts the camera SDK once per process
 * and gives the settings that the capture and preview screens read.
 */
public final class ImageCaptureInitializer {

    private static ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig();

    private ImageCaptureInitializer() {
    }

    public static void initialize(Application application) {
        ScanbotSDKInitializer.initialize(application);
    }

    public static void setConfig(Application application, ImageCaptureConfig config) {
        imageCaptureConfig = config;
    }

    public static ImageCaptureConfig getImageCaptureConfig() {
        return imageCaptureConfig;
    }
}
