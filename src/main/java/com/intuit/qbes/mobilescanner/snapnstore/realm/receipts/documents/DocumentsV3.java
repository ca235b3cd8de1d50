/*
 * Gson wrapper whose top-level "hits" key holds a DocumentV3, so a response nests hits.total and
 * hits.hits under one object.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentsV3 {
    @SerializedName("hits")
    @Expose
    private DocumentV3 hits;

    public DocumentV3 getHits() {
        return hits;
    }

    public void setHits(final DocumentV3 hits) {
        this.hits = hits;
    }
}
