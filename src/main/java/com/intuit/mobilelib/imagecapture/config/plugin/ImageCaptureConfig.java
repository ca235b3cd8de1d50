package com.intuit.mobilelib.imagecapture.config.plugin;

/**
 * Settings of the image capture screens that a host app gives the library
 * (ImageCaptureInitializer.setConfig): the version of the settings, the look of the camera and
 * preview screens (colours and images, each as "#RRGGBB", "@color/name" or "@drawable/name") and the
 * capture features that are on. Host apps subclass it to set their own values.
 */
public class ImageCaptureConfig {
    private String configVersion;
    private String photoAlbumButtonImageChromeOff;
    private String greateStatusIconImage;
    private String capturingIconImageChromeOff;
    private String cameraviewTopBarColor;
    private String cameraviewBottomBarColor;
    private String imagePreviewTopBarColor;
    private String imagePreviewBottomBarColor;
    private String imagePreviewBackgroundColor;
    private String previewDoneButtonColor;
    private String iQMRetakeButtonColor;
    private String cropDoneButtonColor;
    private String capturingArcColor;
    private String goodDocPolygonOverlayColor;
    private String badDocPolygonOverlayColor;
    private String cropModePolygonOutlineColor;
    private boolean cameraCornerIndicatorEnabled;
    private boolean msgBubblesEnabled;
    private boolean autoCaptureEnabled;
    private boolean iQMEnabled;
    private boolean photoAlbumButtonEnabled;
    private boolean cameraViewChromeEnabled;
    private boolean edgeDetectionEnabled;
    private int jpegCompressionFactor = 90;

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getPhotoAlbumButtonImageChromeOff() {
        return photoAlbumButtonImageChromeOff;
    }

    public void setPhotoAlbumButtonImageChromeOff(String photoAlbumButtonImageChromeOff) {
        this.photoAlbumButtonImageChromeOff = photoAlbumButtonImageChromeOff;
    }

    public String getGreateStatusIconImage() {
        return greateStatusIconImage;
    }

    public void setGreateStatusIconImage(String greateStatusIconImage) {
        this.greateStatusIconImage = greateStatusIconImage;
    }

    public String getCapturingIconImageChromeOff() {
        return capturingIconImageChromeOff;
    }

    public void setCapturingIconImageChromeOff(String capturingIconImageChromeOff) {
        this.capturingIconImageChromeOff = capturingIconImageChromeOff;
    }

    public String getCameraviewTopBarColor() {
        return cameraviewTopBarColor;
    }

    public void setCameraviewTopBarColor(String cameraviewTopBarColor) {
        this.cameraviewTopBarColor = cameraviewTopBarColor;
    }

    public String getCameraviewBottomBarColor() {
        return cameraviewBottomBarColor;
    }

    public void setCameraviewBottomBarColor(String cameraviewBottomBarColor) {
        this.cameraviewBottomBarColor = cameraviewBottomBarColor;
    }

    public String getImagePreviewTopBarColor() {
        return imagePreviewTopBarColor;
    }

    public void setImagePreviewTopBarColor(String imagePreviewTopBarColor) {
        this.imagePreviewTopBarColor = imagePreviewTopBarColor;
    }

    public String getImagePreviewBottomBarColor() {
        return imagePreviewBottomBarColor;
    }

    public void setImagePreviewBottomBarColor(String imagePreviewBottomBarColor) {
        this.imagePreviewBottomBarColor = imagePreviewBottomBarColor;
    }

    public String getImagePreviewBackgroundColor() {
        return imagePreviewBackgroundColor;
    }

    public void setImagePreviewBackgroundColor(String imagePreviewBackgroundColor) {
        this.imagePreviewBackgroundColor = imagePreviewBackgroundColor;
    }

    public String getPreviewDoneButtonColor() {
        return previewDoneButtonColor;
    }

    public void setPreviewDoneButtonColor(String previewDoneButtonColor) {
        this.previewDoneButtonColor = previewDoneButtonColor;
    }

    public String getIQMRetakeButtonColor() {
        return iQMRetakeButtonColor;
    }

    public void setIQMRetakeButtonColor(String iQMRetakeButtonColor) {
        this.iQMRetakeButtonColor = iQMRetakeButtonColor;
    }

    public String getCropDoneButtonColor() {
        return cropDoneButtonColor;
    }

    public void setCropDoneButtonColor(String cropDoneButtonColor) {
        this.cropDoneButtonColor = cropDoneButtonColor;
    }

    public String getCapturingArcColor() {
        return capturingArcColor;
    }

    public void setCapturingArcColor(String capturingArcColor) {
        this.capturingArcColor = capturingArcColor;
    }

    public String getGoodDocPolygonOverlayColor() {
        return goodDocPolygonOverlayColor;
    }

    public void setGoodDocPolygonOverlayColor(String goodDocPolygonOverlayColor) {
        this.goodDocPolygonOverlayColor = goodDocPolygonOverlayColor;
    }

    public String getBadDocPolygonOverlayColor() {
        return badDocPolygonOverlayColor;
    }

    public void setBadDocPolygonOverlayColor(String badDocPolygonOverlayColor) {
        this.badDocPolygonOverlayColor = badDocPolygonOverlayColor;
    }

    public String getCropModePolygonOutlineColor() {
        return cropModePolygonOutlineColor;
    }

    public void setCropModePolygonOutlineColor(String cropModePolygonOutlineColor) {
        this.cropModePolygonOutlineColor = cropModePolygonOutlineColor;
    }

    public boolean isCameraCornerIndicatorEnabled() {
        return cameraCornerIndicatorEnabled;
    }

    public void setCameraCornerIndicatorEnabled(boolean cameraCornerIndicatorEnabled) {
        this.cameraCornerIndicatorEnabled = cameraCornerIndicatorEnabled;
    }

    public boolean isMsgBubblesEnabled() {
        return msgBubblesEnabled;
    }

    public void setMsgBubblesEnabled(boolean msgBubblesEnabled) {
        this.msgBubblesEnabled = msgBubblesEnabled;
    }

    public boolean isAutoCaptureEnabled() {
        return autoCaptureEnabled;
    }

    public void setAutoCaptureEnabled(boolean autoCaptureEnabled) {
        this.autoCaptureEnabled = autoCaptureEnabled;
    }

    public boolean isIQMEnabled() {
        return iQMEnabled;
    }

    public void setIQMEnabled(boolean iQMEnabled) {
        this.iQMEnabled = iQMEnabled;
    }

    public boolean isPhotoAlbumButtonEnabled() {
        return photoAlbumButtonEnabled;
    }

    public void setPhotoAlbumButtonEnabled(boolean photoAlbumButtonEnabled) {
        this.photoAlbumButtonEnabled = photoAlbumButtonEnabled;
    }

    public boolean isCameraViewChromeEnabled() {
        return cameraViewChromeEnabled;
    }

    public void setCameraViewChromeEnabled(boolean cameraViewChromeEnabled) {
        this.cameraViewChromeEnabled = cameraViewChromeEnabled;
    }

    public boolean isEdgeDetectionEnabled() {
        return edgeDetectionEnabled;
    }

    public void setEdgeDetectionEnabled(boolean edgeDetectionEnabled) {
        this.edgeDetectionEnabled = edgeDetectionEnabled;
    }

    /** JPEG quality (0-100) of the images the library writes. */
    public int getJpegCompressionFactor() {
        return jpegCompressionFactor;
    }
}
