/*
 * Holds the shared descriptive fields of an attachment: file name, document type, description,
 * offering attributes, application attributes, a Boolean flag and an annotation. The constructor
 * fixes the document type to DocServiceConstants.attachmentDocType and the flag to false, and
 * every field can be replaced through its setter afterwards.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.documents;

import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants;

import java.util.ArrayList;
import java.util.List;

public class CommonAttributes {

    private String name;
    private String documentType;
    private Boolean is7216;
    private String annotation;
    /**
     * The empty list is discarded by the constructor, which stores the caller's list as is, so a
     * null argument leaves this field null.
     */
    private List<OfferingAttribute> offeringAttributes = new ArrayList<OfferingAttribute>();
    private String description;
    private ApplicationAttributes applicationAttributes;

    /**
     * annotation is not set here and stays null until setAnnotation is called.
     */
    public CommonAttributes(String fileName, String description,
            List<OfferingAttribute> offeringAttributes, ApplicationAttributes applicationAttributes) {
        this.name = fileName;
        this.documentType = DocServiceConstants.attachmentDocType;
        this.is7216 = false;
        this.description = description;
        this.offeringAttributes = offeringAttributes;
        this.applicationAttributes = applicationAttributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Returns the boxed value, which is false after construction but null if setIs7216(null) was
     * called.
     */
    public Boolean getIs7216() {
        return is7216;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIs7216(Boolean is7216) {
        this.is7216 = is7216;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object.
     */
    public List<OfferingAttribute> getOfferingAttributes() {
        return offeringAttributes;
    }

    public void setOfferingAttributes(List<OfferingAttribute> offeringAttributes) {
        this.offeringAttributes = offeringAttributes;
    }

    public String getDescription() {
        return description;
    }

    public ApplicationAttributes getApplicationAttributes() {
        return applicationAttributes;
    }

    public void setApplicationAttributes(ApplicationAttributes applicationAttributes) {
        this.applicationAttributes = applicationAttributes;
    }

}
