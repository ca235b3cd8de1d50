/*
 * Serializable record of one answer choice for a question, holding its text, ordering, creator and
 * timestamps. The answer text may pack a value and a description separated by a semicolon.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.Date;

public class Answer implements  Serializable {
	  private static final long serialVersionUID = 1L;
	    protected Long id;

	    protected Long questionId;

	    protected String answerText;

	    protected Long createdBy;

	    protected Date createdTimestamp;

	    protected Date lastUpdatedTimestamp;

	    protected Long displayOrder;

	    /**
	     * Defaults to false, so a new answer reads as not deleted until set.
	     */
	    protected Boolean deleted = false;

	    public Long getId() {
	        return id;
	    }

	    public void setId(Long id) {
	        this.id = id;
	    }

	    public Long getQuestionId() {
	        return questionId;
	    }

	    public void setQuestionId(Long questionId) {
	        this.questionId = questionId;
	    }

	    public Long getDisplayOrder() {
	        return displayOrder;
	    }

	    public void setDisplayOrder(Long displayOrder) {
	        this.displayOrder = displayOrder;
	    }

	    public String getAnswerText() {
	        return answerText;
	    }
	    /**
	     * Splits answerText on semicolons and returns the first part trimmed, or null when there
	     * is no semicolon; for "5 ; Very good" it returns "5". answerText must be non-null.
	     */
	    public String getAnswerValue() {
	        if (answerText.contains(";")){ 
	            return (answerText.split(";")[0]).trim();
	        }
	        return null;
	    }
	    /**
	     * Returns the second part trimmed, so "a;b;c" gives "b" and anything after the second
	     * semicolon is ignored. Text without a semicolon gives null.
	     */
	    public String getAnswerDescription() {
	        if (answerText.contains(";")){ 
	            return (answerText.split(";")[1]).trim();
	        }
	        return null;
	    }

	    public void setAnswerText(String answerText) {
	        this.answerText = answerText;
	    }

	    public Long getCreatedBy() {
	        return createdBy;
	    }

	    public void setCreatedBy(Long createdBy) {
	        this.createdBy = createdBy;
	    }

	    public Boolean isDeleted() {
	        return deleted;
	    }

	    public void setDeleted(Boolean deleted) {
	        this.deleted = deleted;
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
}
