/*
 * Holds the settings as private fields with defaults set at declaration; fields without one start
 * null, false or 0. The fields up to edgeDetectionEnabled each have a setter, but most after it
 * have only a getter, so a host changes those by overriding the getter in a subclass. Look values
 * are strings read by UIConfigValueParser: a "#" value goes through Color.parseColor, an "@color/"
 * or "@drawable/" value is looked up by name in the app's package, and a null, unknown or
 * malformed value leaves the parser with neither colour nor drawable. ImageCaptureInitializer
 * hands out one shared instance, so a setter called on it changes what later readers see.
 */
package com.intuit.mobilelib.imagecapture.config.plugin;

/**
 * Settings of the image capture screens that a host app gives the library
 * (ImageCaptureInitializer.setConfig): the version of the settings, the look of the camera and
 * preview screens (colours and images, each as "#RRGGBB", "@color/name" or "@drawable/name") and the
 * capture features that are on. Host apps subclass it to set their own values.
 */
public class ImageCaptureConfig {
    /**
     * No default, so it reads null until set.
     */
    private String configVersion;
    /**
     * A drawable name; if no drawable of that name exists the lookup id is 0, the parser reports
     * neither colour nor drawable, and configViewImage returns false, leaving the view's own
     * image.
     */
    private String photoAlbumButtonImageChromeOff = "@drawable/ic_icn_library_wrapper";
    /**
     * No default, so the parser gets null, clears both results and returns at once.
     */
    private String greateStatusIconImage;
    private String capturingIconImageChromeOff;
    /**
     * Colour fields take "#RRGGBB" or "#AARRGGBB"; a six-digit value like this one is parsed as
     * fully opaque.
     */
    private String cameraviewTopBarColor = "#000000";
    private String cameraviewBottomBarColor = "#000000";
    private String imagePreviewTopBarColor = "#000000";
    private String imagePreviewBottomBarColor = "#000000";
    private String imagePreviewBackgroundColor = "#000000";
    /**
     * A malformed colour such as "#2CA01" makes Color.parseColor throw; the parser catches it and
     * treats the value as unset.
     */
    private String previewDoneButtonColor = "#2CA01C";
    private String iQMRetakeButtonColor = "#0077C5";
    private String cropDoneButtonColor = "#2CA01C";
    private String capturingArcColor = "#0077C5";
    private String goodDocPolygonOverlayColor = "#2CA01C";
    private String badDocPolygonOverlayColor = "#D52B1E";
    private String cropModePolygonOutlineColor = "#0077C5";
    /**
     * Flags without an initializer start false, so these features are off until a setter or
     * subclass turns them on.
     */
    private boolean cameraCornerIndicatorEnabled;
    private boolean msgBubblesEnabled;
    private boolean autoCaptureEnabled;
    private boolean iQMEnabled;
    /**
     * Starts true, unlike the flags around it.
     */
    private boolean photoAlbumButtonEnabled = true;
    private boolean cameraViewChromeEnabled;
    private boolean edgeDetectionEnabled = true;
    /**
     * Default 90; there is no setter, so only an overriding getter changes it.
     */
    private int jpegCompressionFactor = 90;
    /**
     * Provider name as plain text, readable only through its getter.
     */
    private String imageCaptureProvider = "Scanbot";
    /**
     * One of the few flags after jpegCompressionFactor that also has a setter.
     */
    private boolean batchCaptureEnabled;
    private boolean autoCropEnabled = true;
    private boolean forceCaptureEnabled;
    private boolean flashButtonEnabled = true;
    private boolean redRectangleEnabled;
    private boolean feedbackLoopEnabled;
    private boolean debug;
    /**
     * receivedABTestResponse has only a getter, while reportedABTestResponse also has a setter, so
     * only the reported flag can change on the shared instance.
     */
    private boolean receivedABTestResponse;
    private boolean reportedABTestResponse;
    private int numberOfIQMUIShownToUser;
    /**
     * toJson leaves this field out of the logged JSON because its name contains "token";
     * analyticsID, appID and endPoint are logged.
     */
    private String authToken;
    private String analyticsID;
    private String appID;
    private String endPoint;
    /**
     * Default 20, readable only through its getter; the live time below defaults to 86400 seconds,
     * which is 24 hours.
     */
    private int batchCaptureMaximumCacheImages = 20;
    /** Seconds a batch image is kept. */
    private int batchCaptureMaximumLiveTime = 86400;
    /** Most pixels (width x height) of the images the library writes, for single images and for PDF pages. */
    private int targetImageResolution = 2000000;
    /**
     * Defaults to half of targetImageResolution: 1,000,000 against 2,000,000 pixels.
     */
    private int targetImageResolutionForPDF = 1000000;
    /**
     * Button images default to drawable names, several sharing one name; each is resolved by
     * getIdentifier in the app's package when a parser reads it.
     */
    private String cancelButtonImage = "@drawable/sc_imagecapture_back";
    private String cameraPreviewCancelButtonImageChromeOff = "@drawable/sc_imagecapture_back";
    private String cameraShutterButtonImage = "@drawable/sc_imagecapture_shutter";
    private String cameraShutterButtonImageChromeOff = "@drawable/sc_imagecapture_shutter";
    private String flashButtonImage = "@drawable/sc_imagecapture_flash";
    private String flashButtonImageChromeOff = "@drawable/sc_imagecapture_flash";
    private String photoAlbumButtonImage = "@drawable/ic_icn_library_wrapper";
    private String returnToImageCaptureImage = "@drawable/sc_imagecapture_back";
    private String rotateButtonImage = "@drawable/sc_imagecapture_rotate";
    private String cropButtonImage = "@drawable/sc_imagecapture_crop";
    private String deleteButtonImage = "@drawable/sc_imagecapture_delete";
    private String reorderButtonImage = "@drawable/sc_imagecapture_reorder";
    /**
     * Preview colour defaults, readable only through their getters.
     */
    private String previewViewCropOutlineColor = "#0077C5";
    private String previewViewConfirmationButtonColor = "#2CA01C";

    public String getConfigVersion() {
        return configVersion;
    }

    /**
     * Setters only store the string; nothing is checked until a parser reads it, so a bad value
     * shows up as an unset look, not an error here.
     */
    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public String getPhotoAlbumButtonImageChromeOff() {
        return photoAlbumButtonImageChromeOff;
    }

    public void setPhotoAlbumButtonImageChromeOff(String photoAlbumButtonImageChromeOff) {
        this.photoAlbumButtonImageChromeOff = photoAlbumButtonImageChromeOff;
    }

    /**
     * Returns null unless set, since the field has no default.
     */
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

    public String getImageCaptureProvider() {
        return imageCaptureProvider;
    }

    public boolean isBatchCaptureEnabled() {
        return batchCaptureEnabled;
    }

    public void setBatchCaptureEnabled(boolean batchCaptureEnabled) {
        this.batchCaptureEnabled = batchCaptureEnabled;
    }

    public boolean isAutoCropEnabled() {
        return autoCropEnabled;
    }

    public boolean isForceCaptureEnabled() {
        return forceCaptureEnabled;
    }

    public boolean isFlashButtonEnabled() {
        return flashButtonEnabled;
    }

    public boolean isRedRectangleEnabled() {
        return redRectangleEnabled;
    }

    public boolean isFeedbackLoopEnabled() {
        return feedbackLoopEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean getReceivedABTestResponse() {
        return receivedABTestResponse;
    }

    public boolean getReportedABTestResponse() {
        return reportedABTestResponse;
    }

    /**
     * Stores the flag on this instance; with the shared config, later readers see the change.
     */
    public void setReportedABTestResponse(boolean reportedABTestResponse) {
        this.reportedABTestResponse = reportedABTestResponse;
    }

    public void setNumberOfIQMUIShownToUser(int numberOfIQMUIShownToUser) {
        this.numberOfIQMUIShownToUser = numberOfIQMUIShownToUser;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAnalyticsID() {
        return analyticsID;
    }

    public String getAppID() {
        return appID;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public int getBatchCaptureMaximumCacheImages() {
        return batchCaptureMaximumCacheImages;
    }

    public int getBatchCaptureMaximumLiveTime() {
        return batchCaptureMaximumLiveTime;
    }

    /**
     * ImagePreviewView.done() passes this value to the output step for the single image it
     * reports.
     */
    public int getTargetImageResolution() {
        return targetImageResolution;
    }

    public int getTargetImageResolutionForPDF() {
        return targetImageResolutionForPDF;
    }

    public String getCancelButtonImage() {
        return cancelButtonImage;
    }

    public String getCameraPreviewCancelButtonImageChromeOff() {
        return cameraPreviewCancelButtonImageChromeOff;
    }

    public String getCameraShutterButtonImage() {
        return cameraShutterButtonImage;
    }

    public String getCameraShutterButtonImageChromeOff() {
        return cameraShutterButtonImageChromeOff;
    }

    public String getFlashButtonImage() {
        return flashButtonImage;
    }

    public String getFlashButtonImageChromeOff() {
        return flashButtonImageChromeOff;
    }

    public String getPhotoAlbumButtonImage() {
        return photoAlbumButtonImage;
    }

    public String getReturnToImageCaptureImage() {
        return returnToImageCaptureImage;
    }

    public String getRotateButtonImage() {
        return rotateButtonImage;
    }

    public String getCropButtonImage() {
        return cropButtonImage;
    }

    public String getDeleteButtonImage() {
        return deleteButtonImage;
    }

    public String getReorderButtonImage() {
        return reorderButtonImage;
    }

    public String getPreviewViewCropOutlineColor() {
        return previewViewCropOutlineColor;
    }

    /**
     * Getter only; a subclass overriding it replaces the default colour for each reader of the
     * getter.
     */
    public String getPreviewViewConfirmationButtonColor() {
        return previewViewConfirmationButtonColor;
    }
}
