package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Questions implements  Serializable {

  private static final long serialVersionUID = 1L;
  
	/**
	 * getQuestions is the only accessor, so once it has been read the list is never null.
	 */
	protected List<Question> Question;

  /**
   * Returns the live list of questions, creating it if needed.
   */
  public List<Question> getQuestions() {
      if (Question == null) {
          Question = new ArrayList<Question>();
      }
      return this.Question;
  }
}
