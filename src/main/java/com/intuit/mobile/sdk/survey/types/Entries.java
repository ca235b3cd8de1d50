/*
 * Serializable wrapper around a list of Entry objects, which setEntries replaces directly. After
 * setEntries(null), the next getEntries call creates a fresh empty list.
 */
package com.intuit.mobile.sdk.survey.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Entries implements Serializable {
  private static final long serialVersionUID = 1L;
	    protected List<Entry> Entry;

	    public void setEntries(List<Entry> entry){
	    	this.Entry = entry;
	    }
	    /**
	     * Returns the live list of entries, creating it if needed.
	     */
	    public List<Entry> getEntries() {
	        if (Entry == null) {
	            Entry = new ArrayList<Entry>();
	        }
	        return this.Entry;
	    }

}
