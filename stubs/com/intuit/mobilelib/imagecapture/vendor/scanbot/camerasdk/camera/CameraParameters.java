// Stand-in for the Scanbot camera's wanted picture and preview sizes (the proprietary Scanbot SDK,
// which no registry serves): holds the sizes it is given; 0 means no wish.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

public class CameraParameters {

    private final int pictureWidth;
    private final int pictureHeight;
    private final int imageResolution;
    private final int previewWidth;
    private final int previewHeight;

    public CameraParameters(int pictureWidth, int pictureHeight, int imageResolution,
                            int previewWidth, int previewHeight) {
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.imageResolution = imageResolution;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public int getImageResolution() {
        return imageResolution;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }
}
