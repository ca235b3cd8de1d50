package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

/**
 * Application attribute block of an attachment document: the category it is filed under.
 */
public class ApplicationAttributes {

    private String category;

    public ApplicationAttributes(String category) {
        this.category = category;
    }
}
