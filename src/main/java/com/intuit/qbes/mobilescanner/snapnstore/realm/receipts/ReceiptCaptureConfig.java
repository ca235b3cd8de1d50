/*
 * Image capture configuration whose constructor sets how the capture library looks and behaves. It
 * gives the camera and preview bars one background color, uses one button drawable for the done,
 * retake and crop buttons, and uses one outline color for the arc and all polygon overlays. It
 * turns off corner indicators, message bubbles, auto capture, IQM and camera view chrome, and
 * turns on the photo album button and edge detection.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;

public class ReceiptCaptureConfig extends ImageCaptureConfig {

    /**
     * Version string passed to setConfigVersion.
     */
    private static final String kConfigVersion                      = "1";

    private static final String kButtonDrawable              = "@drawable/btn_pill_primary_receipt_capture";

    private static final String kPreviewBackgroundColor = "@color/black";

    /**
     * Good and bad document overlays share this color, so the polygon color does not tell them
     * apart.
     */
    private static final String kOverlayOutlineColor = "#0077C5";

    private static final String kArcColor = "#0077C5";

    public ReceiptCaptureConfig() {
        this.setConfigVersion(kConfigVersion);

        this.setPhotoAlbumButtonImageChromeOff("@drawable/ic_icn_library_wrapper");
        this.setGreateStatusIconImage("@drawable/ic_icn_notification_great_wrapper");
        this.setCapturingIconImageChromeOff("@drawable/ic_icn_notification_camera_wrapper");

        this.setCameraviewTopBarColor(kPreviewBackgroundColor);
        this.setCameraviewBottomBarColor(kPreviewBackgroundColor);

        this.setImagePreviewTopBarColor(kPreviewBackgroundColor);
        this.setImagePreviewBottomBarColor(kPreviewBackgroundColor);
        this.setImagePreviewBackgroundColor(kPreviewBackgroundColor);

        // These button color setters are given a drawable reference rather than a color value.
        this.setPreviewDoneButtonColor(kButtonDrawable);
        this.setIQMRetakeButtonColor(kButtonDrawable);
        this.setCropDoneButtonColor(kButtonDrawable);

        this.setCapturingArcColor(kArcColor);
        this.setGoodDocPolygonOverlayColor(kOverlayOutlineColor);
        this.setBadDocPolygonOverlayColor(kOverlayOutlineColor);
        this.setCropModePolygonOutlineColor(kOverlayOutlineColor);

        this.setCameraCornerIndicatorEnabled(false);
        this.setMsgBubblesEnabled(false);
        this.setAutoCaptureEnabled(false);
        this.setIQMEnabled(false);
        this.setPhotoAlbumButtonEnabled(true);
        this.setCameraViewChromeEnabled(false);
        this.setEdgeDetectionEnabled(true);
    }
}
