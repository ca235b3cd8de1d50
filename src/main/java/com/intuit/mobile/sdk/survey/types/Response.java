/*
 * A serializable survey response whose fields are named after the JSON keys, including the
 * capitalised Entries. Each field is set one at a time through its setter, and the class has no
 * getters.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;

/**
 * A participant's answers to a survey, posted as JSON to the survey's responses and handed back
 * in the result extra POST_SURVEY_RESPONSE.
 */
public class Response implements Serializable {
    /**
     * A fixed id, so serialized copies stay readable after the class is rebuilt with compatible
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Capitalised to match the JSON key of the entries container, like Answers and Validations in
     * Question.
     */
    protected Entries Entries;
    protected String participantId;
    protected String locale;
    protected String applicationVersion;
    protected String releaseNumber;
    protected String ipAddress;
    protected String flavor;
    protected String sku;
    protected String eoc;

    public void setEntries(Entries entries) {
        this.Entries = entries;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setReleaseNumber(String releaseNumber) {
        this.releaseNumber = releaseNumber;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setEoc(String eoc) {
        this.eoc = eoc;
    }
}
