/*
 * Builds the default settings object and turns a settings object into JSON for the analytics log.
 */
package com.intuit.mobilelib.imagecapture.config;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;

import java.util.Locale;

/**
 * The library's default settings (the field defaults of ImageCaptureConfig) and their JSON form for
 * the analytics log.
 */
public final class ImageCaptureConfigFactory {

    private ImageCaptureConfigFactory() {
    }

    /**
     * Each call returns a new instance, so changes one caller makes never reach another caller's
     * defaults.
     */
    public static ImageCaptureConfig createDefaultImageCaptureConfig() {
        return new ImageCaptureConfig();
    }

    public static String toJson(ImageCaptureConfig config) {
        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // Skips each field whose name contains "token" in any case, so authToken
                        // stays out of the JSON; Locale.ROOT keeps the lowercasing independent of
                        // the device language.
                        return f.getName().toLowerCase(Locale.ROOT).contains("token");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create();
        return gson.toJson(config);
    }
}
