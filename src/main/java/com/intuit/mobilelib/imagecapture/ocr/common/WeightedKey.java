package com.intuit.mobilelib.imagecapture.ocr.common;

/**
 * A keyword of a document type. A distinguisher is a keyword that names the type on its own when
 * a line matches it closely.
 */
public class WeightedKey {

    public String key;
    public boolean distinguisher;

    public WeightedKey(String key, boolean distinguisher) {
        this.key = key;
        this.distinguisher = distinguisher;
    }
}
