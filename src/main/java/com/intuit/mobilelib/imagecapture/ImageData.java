package com.intuit.mobilelib.imagecapture;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A captured or picked image, as the capture and preview screens hand it on: the image bytes (the
 * original and the processed ones) or the Uri of a picked image, its rotation and the EXIF values
 * read from it. It travels in a Bundle, so the Uri is kept as its text.
 */
public class ImageData implements Serializable {

    private final byte[] originalImageData;
    private final byte[] imageData;
    private final String imageURI;
    private int imageRotation;
    private final HashMap<String, String> exifData = new HashMap<>();

    public ImageData() {
        this(null, null, 0);
    }

    public ImageData(Uri imageURI) {
        this.originalImageData = null;
        this.imageData = null;
        this.imageURI = imageURI == null ? null : imageURI.toString();
    }

    public ImageData(byte[] originalImageData, byte[] imageData, int imageRotation) {
        this.originalImageData = originalImageData;
        this.imageData = imageData;
        this.imageURI = null;
        this.imageRotation = imageRotation;
    }

    public Uri getImageURI() {
        return imageURI == null ? null : Uri.parse(imageURI);
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getImageRotation() {
        return imageRotation;
    }

    public void setImageRotation(int imageRotation) {
        this.imageRotation = imageRotation;
    }

    public void addExifData(String key, String value) {
        exifData.put(key, value);
    }
}
