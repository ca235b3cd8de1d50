package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

/**
 * System attribute block of an attachment document. The document service fills it (creator,
 * create date); the app sends it empty.
 */
public class SystemAttributes {
}
