/*
 * Keeps one shared logger per process that writes each capture screen event as a debug log line
 * tagged with the session's analytics id and TID. Callers fetch it through
 * getImageCaptureAnalyticsLogger(), set the ids for the session, then call the event methods. Ids
 * not set yet appear as null in each line.
 */
package com.intuit.mobilelib.imagecapture.analytics;

import android.content.Context;

import com.intuit.mobilelib.imagecapture.util.LogUtil;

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

    /**
     * Synchronized so two threads calling first at the same time still share one instance.
     */
    public static synchronized ImageCaptureAnalyticsLogger getImageCaptureAnalyticsLogger() {
        if (imageCaptureAnalyticsLogger == null) {
            imageCaptureAnalyticsLogger = new ImageCaptureAnalyticsLogger();
        }
        return imageCaptureAnalyticsLogger;
    }

    /**
     * Replaces the id for later lines only; lines already written keep the old one.
     */
    public void setAnalyticsID(String analyticsID) {
        this.analyticsID = analyticsID;
    }

    public void setTID(String tid) {
        this.tid = tid;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one given, so a passed Activity is not
        // held; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    public void logABTest(int variant, boolean defaultConfig, boolean fromCache) {
        // logABTest(2, false, true) writes "ABTest variant=2 default=false cached=true" followed
        // by the ids.
        log("ABTest", "variant=" + variant + " default=" + defaultConfig + " cached=" + fromCache);
    }

    public void logSDKVersions() {
        log("SDKVersions", "");
    }

    public void logAccessibilityEnabled() {
        log("AccessibilityEnabled", "");
    }

    public void logConfig(String configJson) {
        log("Config", configJson);
    }

    public void logImplementationType(boolean scanbot) {
        log("ImplementationType", "scanbot=" + scanbot);
    }

    public void logBackButtonCapture() {
        log("BackButtonCapture", "");
    }

    public void logBackButtonPreview() {
        log("BackButtonPreview", "");
    }

    public void logImageCapture() {
        log("ImageCapture", "");
    }

    public void logManualCapture(boolean manual) {
        log("ManualCapture", "manual=" + manual);
    }

    public void logShutterButton() {
        log("ShutterButton", "");
    }

    public void logPhotoGalleryButton() {
        log("PhotoGalleryButton", "");
    }

    public void logBatchReviewButtonClick() {
        log("BatchReviewButtonClick", "");
    }

    /**
     * Counts, bytes and milliseconds are written as given, with no unit conversion.
     */
    public void logBatchSubmitButtonClick(int images, long pdfSizeInBytes, long pdfMillis) {
        log("BatchSubmitButtonClick", "images=" + images + " pdfBytes=" + pdfSizeInBytes + " pdfMillis=" + pdfMillis);
    }

    public void logReorderThumbnailClick() {
        log("ReorderThumbnailClick", "");
    }

    public void logReorderButtonClick() {
        log("ReorderButtonClick", "");
    }

    public void logReorderCancelButtonClick() {
        log("ReorderCancelButtonClick", "");
    }

    public void logReorderDoneButtonClick(int images) {
        log("ReorderDoneButtonClick", "images=" + images);
    }

    /** Each event goes to the log with the ids of the capture session. */
    private void log(String event, String detail) {
        // An event with an empty detail gets two spaces before analyticsID, because the empty
        // detail still sits between its two spaces.
        LogUtil.d("ImageCaptureAnalytics", event + " " + detail + " analyticsID=" + analyticsID + " tid=" + tid);
    }
}
