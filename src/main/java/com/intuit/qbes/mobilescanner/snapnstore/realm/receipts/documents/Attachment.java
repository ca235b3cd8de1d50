/*
 * Bundles an attachment's common attributes, system attributes and untyped semantic data in one
 * mutable holder. Only the common attributes are set at construction; system attributes and
 * semantic data stay null until their setters are called.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

public class Attachment {

    private CommonAttributes commonAttributes;
    private SystemAttributes systemAttributes;
    private Object semanticData;

    /**
     * The common attributes are required up front, and a null argument is stored as given.
     */
    public Attachment(CommonAttributes commonAttributes) {
        this.commonAttributes = commonAttributes;
    }

    public SystemAttributes getSystemAttributes() {
        return systemAttributes;
    }

    public void setSystemAttributes(SystemAttributes systemAttributes) {
        this.systemAttributes = systemAttributes;
    }

    public CommonAttributes getCommonAttributes() {
        return commonAttributes;
    }

    public void setCommonAttributes(CommonAttributes commonAttributes) {
        this.commonAttributes = commonAttributes;
    }

    public Object getSemanticData() {
        return semanticData;
    }

    public void setSemanticData(Object semanticData) {
        this.semanticData = semanticData;
    }

}
