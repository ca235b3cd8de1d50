/*
 * Describes where stored content lives and what is known about it: content type, index, locator
 * string, size, virus scan status and any thumbnails. Each value is null until set, except the
 * thumbnail list, which starts empty.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

import java.util.ArrayList;
import java.util.List;

public class SourceLocator {

    private String contentType;
    private String index;
    private Boolean thumbnailPresent;
    /**
     * Starts as an empty list, but setThumbnailLocators replaces it outright, so passing null
     * leaves it null.
     */
    private List<ThumbnailLocator> thumbnailLocators = new ArrayList<ThumbnailLocator>();
    private String locator;
    /**
     * Boxed so that a missing size stays null instead of reading as 0.
     */
    private Integer size;
    private String virusScanStatus;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getLocator() {
        return locator;
    }

    public void setLocator(String locator) {
        this.locator = locator;
    }

    public Boolean getThumbnailPresent() {
        return thumbnailPresent;
    }

    public void setThumbnailPresent(Boolean thumbnailPresent) {
        this.thumbnailPresent = thumbnailPresent;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getVirusScanStatus() {
        return virusScanStatus;
    }

    public void setVirusScanStatus(String virusScanStatus) {
        this.virusScanStatus = virusScanStatus;
    }

    /**
     * Returns the live list, so callers that add to it change this locator.
     */
    public List<ThumbnailLocator> getThumbnailLocators() {
        return thumbnailLocators;
    }

    public void setThumbnailLocators(List<ThumbnailLocator> thumbnailLocators) {
        this.thumbnailLocators = thumbnailLocators;
    }
}
