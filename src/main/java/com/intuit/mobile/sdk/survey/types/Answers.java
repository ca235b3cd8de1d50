/*
 * Serializable holder for a question's answer choices, with rating labels taken from the first and
 * last choices.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Answers implements  Serializable {
	    private static final long serialVersionUID = 1L;

	    protected List<Answer> Answer;
	    private String leftRating;
	    private String rightRating;
	    
	    /**
	     * Returns the live list of answers, creating it if needed.
	     */
	    public List<Answer> getAnswers() {
	        if (Answer == null) {
	            Answer = new ArrayList<Answer>();
	        }
	        return this.Answer;
	    }
	    
	    /**
	     * Needs at least one answer. For choices "1;Poor" through "5;Great" this returns "Poor",
	     * and getRightRating returns "Great".
	     */
	    public String getLeftRating() {
	        return getAnswers().get(0).getAnswerDescription();
	    }
	    
	    public String getRightRating() {
	        return getAnswers().get(getAnswers().size()-1).getAnswerDescription();
	    }
}
