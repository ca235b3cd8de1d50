package com.intuit.mobilelib.imagecapture.ocr.common;

import java.util.ArrayList;

/**
 * A document type with its keywords, and the keywords that the lines of the last lookup matched.
 */
public class DocumentClassification {

    private String type;
    private ArrayList<WeightedKey> keywords;
    private ArrayList<WeightedKey> matchedKeywords = new ArrayList<>();

    public DocumentClassification(String type, ArrayList<WeightedKey> keywords) {
        this.type = type;
        this.keywords = keywords;
    }

    public String getType() {
        return type;
    }

    public ArrayList<WeightedKey> getKeywords() {
        return keywords;
    }

    public ArrayList<WeightedKey> getMatchedKeywords() {
        return matchedKeywords;
    }

    public void setMatchedKeywords(ArrayList<WeightedKey> matchedKeywords) {
        this.matchedKeywords = matchedKeywords;
    }
}
