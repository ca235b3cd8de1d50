package com.intuit.mobilelib.imagecapture.analytics;

import android.content.Context;

/**
 * Process-wide analytics logger of the image capture library: it holds the analytics id, the
 * transaction id (TID) and the context that the host app gives it for a capture session.
 */
public class ImageCaptureAnalyticsLogger {

    private static ImageCaptureAnalyticsLogger imageCaptureAnalyticsLogger;

    private String analyticsID;
    private String tid;
    private Context context;

    private ImageCaptureAnalyticsLogger() {
    }

    public static synchronized ImageCaptureAnalyticsLogger getImageCaptureAnalyticsLogger() {
        if (imageCaptureAnalyticsLogger == null) {
            imageCaptureAnalyticsLogger = new ImageCaptureAnalyticsLogger();
        }
        return imageCaptureAnalyticsLogger;
    }

    public void setAnalyticsID(String analyticsID) {
        this.analyticsID = analyticsID;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
