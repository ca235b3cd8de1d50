package com.intuit.mobilelib.imagecapture.config;

import com.google.gson.Gson;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;

/**
 * The library's default settings (the field defaults of ImageCaptureConfig) and their JSON form for
 * the analytics log.
 */
public final class ImageCaptureConfigFactory {

    private ImageCaptureConfigFactory() {
    }

    public static ImageCaptureConfig createDefaultImageCaptureConfig() {
        return new ImageCaptureConfig();
    }

    public static String toJson(ImageCaptureConfig config) {
        return new Gson().toJson(config);
    }
}
