/*
 * Gson mapping for a result block whose "total" object and "hits" array are kept as raw JSON
 * trees, so callers read their fields directly. @Expose lets both fields take part when Gson only
 * handles exposed fields.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentV3 {

    @SerializedName("total")
    @Expose
    private JsonObject total;
    @SerializedName("hits")
    @Expose
    private JsonArray hits;

    public JsonObject getTotal() {
        return total;
    }

    public void setTotal(final JsonObject total) {
        this.total = total;
    }

    public JsonArray getHits() {
        return hits;
    }

    public void setHits(final JsonArray hits) {
        this.hits = hits;
    }
}
