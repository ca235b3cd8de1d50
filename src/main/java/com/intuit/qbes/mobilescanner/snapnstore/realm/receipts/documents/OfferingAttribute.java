/*
 * Describes one offering by id plus an ordered list of name-value pairs. The constructor that is
 * used decides which pairs are added.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

import java.util.ArrayList;
import java.util.List;

public class OfferingAttribute {

    private String offeringId;
    private List<NameValue> nameValues = new ArrayList<NameValue>();
    private List<Object> externalAssociations = new ArrayList<Object>();

    /**
     * Adds three pairs in order: paidExtraction as "true" or "false", then country, then
     * OfferingId. A null paidExtract throws NullPointerException at toString.
     */
    public OfferingAttribute(String offeringId, Boolean paidExtract, String country, String offeringValue) {
        this.offeringId = offeringId;

        this.nameValues.add(new NameValue("paidExtraction", paidExtract.toString()));

        this.nameValues.add(new NameValue("country", country));
        this.nameValues.add(new NameValue("OfferingId", offeringValue));
    }

    /**
     * Uses the same three-pair layout as the Boolean constructor, but the first pair is
     * extraction-not-required, holding the string as given.
     */
    public OfferingAttribute(String offeringId, String extractionNotRequired, String country, String offeringValue) {
        this.offeringId = offeringId;

        this.nameValues.add(new NameValue("extraction-not-required", extractionNotRequired));

        this.nameValues.add(new NameValue("country", country));
        this.nameValues.add(new NameValue("OfferingId", offeringValue));
    }

    /**
     * Leaves both lists empty.
     */
    public OfferingAttribute(String offeringId) {
        this.offeringId = offeringId;
    }
}
