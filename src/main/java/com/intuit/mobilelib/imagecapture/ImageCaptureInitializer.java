package com.intuit.mobilelib.imagecapture;

import android.app.Application;

import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler;
import com.intuit.mobilelib.imagecapture.common.ImageCaptureFileManager;
import com.intuit.mobilelib.imagecapture.common.root.CompositionRoot;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDKInitializer;

/**
 * Entry point of the image capture library: the host app starts the camera SDK once per process
 * and gives the settings that the capture and preview screens read.
 */
public final class ImageCaptureInitializer {

    private static ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig();
    private static final ImageCaptureConfig defaultConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
    private static Application application;

    private ImageCaptureInitializer() {
    }

    public static void initialize(Application application) {
        ImageCaptureInitializer.application = application;
        ScanbotSDKInitializer.initialize(application);
    }

    public static void setConfig(Application application, ImageCaptureConfig config) {
        ImageCaptureInitializer.application = application;
        imageCaptureConfig = config;
    }

    public static ImageCaptureConfig getImageCaptureConfig() {
        return imageCaptureConfig;
    }

    public static ImageCaptureConfig getDefaultConfig() {
        return defaultConfig;
    }

    /** The cached batch images of the app given to initialize() or setConfig(). */
    public static ImageCaptureFileManager getImageCaptureFileManager() {
        DatabaseHandler databaseHandler = new CompositionRoot(application).getDatabaseHandler();
        databaseHandler.initDB();
        return new ImageCaptureFileManager(databaseHandler);
    }
}
