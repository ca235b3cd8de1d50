package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.content.Context;

import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;

import java.util.UUID;

/**
 * Static holder for the receipt-capture session UUID; one value is shared by every caller for the
 * life of the process.
 */
public class ReceiptCaptureHelper {
    private static String sessionUUID;

    /**
     * Private constructor, because the class is used only through its static methods.
     */
    private ReceiptCaptureHelper() {

    }

    /**
     * This method should be explicitly called to generate a new Session UUID.
     * @return Session UUID
     */
    public static String generateNewSessionUUID() {
        sessionUUID = UUID.randomUUID().toString();
        return sessionUUID;
    }

    /**
     * Tries to get the current Session UUID. If the Session UUID is not available, then it generates a new one.
     * Call {@link #generateNewSessionUUID()} to explicitly generate a new Session UUID.
     * @return Session UUID generated for the current session of receipt capture
     */
    public static String getSessionUUID() {
        // The first call creates the UUID; later calls return the same value until
        // generateNewSessionUUID replaces it.
        if (sessionUUID == null) {
            sessionUUID = generateNewSessionUUID();
        }
        return sessionUUID;
    }

    static void setupAnalyticsUUID(final Context context) {
        ReceiptCaptureHelper.generateNewSessionUUID();
        final ImageCaptureAnalyticsLogger imageCaptureAnalyticsLogger =
                ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger();
        imageCaptureAnalyticsLogger.setAnalyticsID(generateNewSessionUUID());
        // Reads the UUID generated on the line above, so TID and analytics ID carry the same
        // value.
        imageCaptureAnalyticsLogger.setTID(ReceiptCaptureHelper.getSessionUUID());
        imageCaptureAnalyticsLogger.setContext(context);
    }

}
