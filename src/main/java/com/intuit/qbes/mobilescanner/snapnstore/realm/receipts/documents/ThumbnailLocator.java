/*
 * Names one thumbnail by type, its own locator and its content type. All three strings are null
 * until their setters are called.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

public class ThumbnailLocator {

    private String thumbnailType;
    private String locator;
    private String contentType;

    public String getThumbnailType() {
        return thumbnailType;
    }

    public void setThumbnailType(String thumbnailType) {
        this.thumbnailType = thumbnailType;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
