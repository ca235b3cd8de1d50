/*
 * Serializable bean describing one survey: its identity and text, owning application, activity
 * window, flags for state, privacy and capture modes, reporting schedule and its Questions. Fields
 * start with fixed defaults. Each getter returns the field exactly as stored, with no copying or
 * validation.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.Date;

public class Survey implements  Serializable {
  
  private static final long serialVersionUID = 1L;
  protected String id;
  protected String name;
  protected String title;
  protected String description;
  /**
   * A survey built without setLocale reports "en".
   */
  protected String locale = "en";
  protected Application Application;
  /**
   * Multiple responses are allowed unless set otherwise.
   */
  protected Boolean multiResponseAllowed = Boolean.TRUE;
  /**
   * Stored and returned as the same Date objects, so changing a returned date changes the survey.
   */
  protected Date activeFrom;
  protected Date activeUpTo;
  protected String templateId;
  /**
   * deleted and published start FALSE and _private starts TRUE, so a new survey is private and
   * unpublished.
   */
  protected Boolean deleted = Boolean.FALSE;
  protected Boolean published = Boolean.FALSE;
  /**
   * Named with a leading underscore because private is a Java keyword; isPrivate and setPrivate
   * expose it.
   */
  protected Boolean _private = Boolean.TRUE;
  protected Boolean captureLocation = Boolean.FALSE;
  protected Long createdBy;
  protected Date createdTimestamp;
  protected Date lastUpdatedTimestamp;
  /**
   * The three capture-mode flags are independent and all start FALSE; nothing here requires
   * exactly one of them to be set.
   */
  protected Boolean webLinkCaptureMode = Boolean.FALSE;
  protected Boolean emailCaptureMode = Boolean.FALSE;
  protected Boolean inProductCaptureMode = Boolean.FALSE;
  protected String participantIdType;
  protected String scheduledReportFrequency;
  /**
   * Held as a Long, so it is null when no interval has been set.
   */
  protected Long intervalInDays;
  protected Questions Questions;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Returns the stored Application, which is null unless setApplication has been called.
     */
    public Application getApplication() {
        return Application;
    }

    public void setApplication(Application application1) {
        this.Application = application1;
    }

    /**
     * Returns the Boolean wrapper, so a caller that unboxes it to boolean after
     * setMultiResponseAllowed(null) gets a NullPointerException.
     */
    public Boolean isMultiResponseAllowed() {
        return multiResponseAllowed;
    }

    public void setMultiResponseAllowed(Boolean multiResponseAllowed) {
        this.multiResponseAllowed = multiResponseAllowed;
    }

    public Date getActiveFrom() {
        return activeFrom;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public Date getActiveUpTo() {
        return activeUpTo;
    }

    public void setActiveUpTo(Date activeUpTo) {
        this.activeUpTo = activeUpTo;
    }

    /**
     * @return the templateId
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * @param templateId the templateId to set
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public Boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean isPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public Boolean isPrivate() {
        return _private;
    }

    /**
     * Takes a Boolean, so null can be stored and later returned by isPrivate.
     */
    public void setPrivate(Boolean _private) {
        this._private = _private;
    }

    public Boolean isCaptureLocation() {
        return captureLocation;
    }

    public void setCaptureLocation(Boolean captureLocation) {
        this.captureLocation = captureLocation;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Date getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Date createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public Date getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp) {
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
    }

    public Boolean isWebLinkCaptureMode() {
        return webLinkCaptureMode;
    }

    public void setWebLinkCaptureMode(Boolean webLinkCaptureMode) {
        this.webLinkCaptureMode = webLinkCaptureMode;
    }

    public Boolean isEmailCaptureMode() {
        return emailCaptureMode;
    }

    public void setEmailCaptureMode(Boolean emailCaptureMode) {
        this.emailCaptureMode = emailCaptureMode;
    }

    public Boolean isInProductCaptureMode() {
        return inProductCaptureMode;
    }

    public void setInProductCaptureMode(Boolean inProductCaptureMode) {
        this.inProductCaptureMode = inProductCaptureMode;
    }

    public String getParticipantIdType() {
        return participantIdType;
    }

    public void setParticipantIdType(String participantIdType) {
        this.participantIdType = participantIdType;
    }

    /**
     * @param scheduledReportFrequency the scheduledReportFrequency to set
     */
    public void setScheduledReportFrequency(String scheduledReportFrequency) {
        this.scheduledReportFrequency = scheduledReportFrequency;
    }

    /**
     * @return the scheduledReportFrequency
     */
    public String getScheduledReportFrequency() {
        // Kept as a free-form string with no check against any set of values.
        return scheduledReportFrequency;
    }

    /**
     * @param intervalInDays the intervalInDays to set
     */
    public void setIntervalInDays(Long intervalInDays) {
        this.intervalInDays = intervalInDays;
    }

    /**
     * @return the intervalInDays
     */
    public Long getIntervalInDays() {
        return intervalInDays;
    }

    /**
     * @param questions the questions to set
     */
    public void setQuestions(Questions questions) {
        // Replaces the whole Questions holder, so the previous holder and its list are no longer
        // referenced here.
        this.Questions = questions;
    }

    /**
     * @return the questions
     */
    public Questions getQuestions() {
        // Returns null until setQuestions is called, since the field has no default; callers must
        // check before reading the list from it.
        return Questions;
    }
}
