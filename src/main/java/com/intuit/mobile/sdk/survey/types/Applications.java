/*
 * Serializable wrapper around a list of Application objects. getApplications creates an empty list
 * on first use and returns that same list for callers to modify.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Applications implements Serializable {
	 protected List<Application> Applications;
		  private static final long serialVersionUID = 1L;

		    public List<Application> getApplications() {
		        if (Applications == null) {
		            Applications = new ArrayList<Application>();
		        }
		        return Applications;
		    }
}
