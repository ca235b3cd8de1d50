package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;

/**
 * An input rule of a question: attributeId picks the input type (1-2 text, 3-4 phone, 5-6
 * number, 7 uri, 8 email), attributeValue qualifies it (such as "defaultemail").
 */
public class Validation implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Long attributeId;
    protected String attributeValue;

    public Long getAttributeId() {
        return attributeId;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
