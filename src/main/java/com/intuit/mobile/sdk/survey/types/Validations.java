/*
 * Serializable wrapper for a list of Validation objects. getValidations creates an empty list when
 * none is held and returns that live list.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Validations implements Serializable {
	  private static final long serialVersionUID = 1L;

	  protected List<Validation> Validation;
	  public List<Validation> getValidations() {
	      if (Validation == null) {
	    	  Validation = new ArrayList<Validation>();
	      }
	      return this.Validation;
	  }
}
