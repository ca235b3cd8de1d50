package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

/**
 * One name and value pair of an offering attribute.
 */
public class NameValue {

    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
