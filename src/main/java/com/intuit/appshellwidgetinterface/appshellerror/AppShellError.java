/*
 * Carries an error's domain, numeric code, message and optional detailed message, plus an optional
 * causing AppShellError. It renders the error either as readable text or as a string map, and both
 * forms walk the mCausedBy chain through toString.
 */
package com.intuit.appshellwidgetinterface.appshellerror;

import java.util.HashMap;
import java.util.Map;

public class AppShellError {


	private final static String KEY_ERROR_DOMAIN = "errorDomain";
	private final static String KEY_ERROR_CODE = "errorCode";
	public final static String KEY_ERROR_MESSAGE = "errorMessage";
	private final static String KEY_ERROR_DETAILED_MESSAGE = "errorDetailedMessage";
	public String mErrorDomain;
	public int mErrorCode;
	public String mMessage;
	public String mDetailMessage;
	/**
	 * No constructor takes a cause, so it is assigned directly; toString recurses through it, so
	 * each link in a chain adds its own "Caused by" section.
	 */
	public AppShellError mCausedBy;

	public AppShellError(String errorDomain, int errorCode, String message) {
		this.mErrorDomain = errorDomain;
		this.mErrorCode = errorCode;
		this.mMessage = message;

	}

	public AppShellError(String errorDomain, int errorCode, String message, String detailedMessage) {
		this((errorDomain), errorCode, message);
		this.mDetailMessage = detailedMessage;
	}

	/*
	 * Utility functions
	 */
	@Override
	public String toString() {
		String causedByString = "";

		if (mCausedBy != null) {
			causedByString += "\nCaused by: " + mCausedBy.toString();
		}

		return "AppShellError {"
				+ "Error Domain: " + mErrorDomain
				+ " Error Code: " + mErrorCode
				+ " Error Message: " + (mMessage != null ? mMessage : "null")
				+ " Error Detailed Message: " + (mDetailMessage != null ? mDetailMessage : "null")
				+ "}" + causedByString;

	}

	public Map<String, String> toMap() {
		Map<String, String> map = new HashMap<>();
		map.put(KEY_ERROR_DOMAIN, mErrorDomain);
		// The code is stored as decimal text, so 404 becomes "404".
		map.put(KEY_ERROR_CODE, String.valueOf(mErrorCode));
		map.put(KEY_ERROR_MESSAGE, mMessage);

		// The detailed-message entry exists only when mDetailMessage is non-null, and the cause is
		// folded into that entry, so a cause without a detailed message does not appear in the
		// map.
		if (mDetailMessage != null) {
			String errorMessage = mDetailMessage;
			if (mCausedBy != null) {
				errorMessage += " Caused by: " + mCausedBy.toString();
			}
			map.put(KEY_ERROR_DETAILED_MESSAGE, errorMessage);
		}

		return map;
	}
}
