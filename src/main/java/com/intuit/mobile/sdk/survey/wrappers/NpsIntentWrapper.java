/*
 * Carries the launch settings of the NPS survey screen across an Android Intent and back. A caller
 * fills a RequestParams, getIntent copies each field into an extra under a fixed key and sets the
 * action, and the receiving side calls parseIntent to rebuild a RequestParams from the same keys.
 * A key written under one name but read under another leaves that field null or at its default.
 * The widget type travels as its lowercase string and is turned back into the enum by
 * getEnumFromString.
 */
package com.intuit.mobile.sdk.survey.wrappers;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class act as wrapper for handling activityForResult calls
 * to launch the intent to survey and managing parameter passing.
 * <p>
 * 
 * It serves following main purpose 
 * <br>
 * 1) To wrap the params for nps widget, so that if we have to enhance functionality
 * and need more param we don't have changed the signature of dependent methods
 * 
 */
public class NpsIntentWrapper implements IntentWrapper<NpsIntentWrapper.RequestParams> {
		/**
		 * Action set on every Intent from getIntent, so the intent is resolved by action rather
		 * than by an explicit component.
		 */
		private static final String INTENT_ACTION = "com.intuit.survey.sdk.npsactivity";
	    // Parameters
	    private static final String SURVEY_ID_PARAMETER = "Survey_ID";
	    private static final String SERVER_URL = "Server_URL";
	    private static final String API_KEY = "Api_Key";
	    private static final String SURVEY_LOCALE_PARAMETER = "Survey_Locale";
	    private static final String SURVEY_PARTICIPANT_ID_PARAMETER = "Survey_Participant_ID";
	    private static final String PACKAGE_NAME = "package_name";
	    private static final String WIDGET_TYPE = "widget_type";
	    private static final String APPLICATION_VERSION = "application_version";
	    private static final String RELEASE_VERSION = "release_version";
	    private static final String IS_EDIT_VIEW_INLINE = "is_edit_view_inline";
	    private static final String HIDDEN_KEY_VALUES = "hidden_key_values";
	    private static final String IP_ADDRESS = "ip_Address";
	    private static final String FLAVOUR = "flavor";
	    private static final String SKU = "sku";
	    private static final String EOC = "eoc";
	    private static final String SCREEN_ORIENTATION = "screen_orientation";
	    private static final String PRE_FILLED_KEYS = "pre_filled_key_values";
	    private static final String APPLICATION_ID = "application_id";

	    private static final String LOG_TAG = "NpsIntentWrapper";
	    
	    /**
	     * Inner, non-static class, so it is created through a wrapper instance; parseIntent does
	     * this implicitly from inside one.
	     */
	    public class RequestParams {
	        
	    	public String surveyID;
	    	public String surveyURL;
	    	public String locale;
	        public String participantID;
	        public String apiKey;
	        public String packageName;
	        public NPSWidgetType type;
	        public String applicationVersion;
	        public String releaseVersion;
	        public boolean isEditViewInline;
	        /**
	         * Both maps travel as Serializable extras and are cast back to HashMap<Integer,
	         * String> in parseIntent; either may be null.
	         */
	        public HashMap<Integer, String> hiddenFieldsList;
	        public HashMap<Integer, String> preFilledList;
	        public String ipAddress;
	        public String flavor;
	        public String sku;
	        public String eoc;
	        public int screenOrientation;
	        
	        
	        public RequestParams(String surveyID, String surveyURL, String locale,
	                String participantID, String apiKey, String packageName,
	                NPSWidgetType type, String applicationVersion, String releaseVersion,
	                boolean isEditViewInline, HashMap<Integer,String> hiddenFieldsList,
	                String ipAddress, String flavor, String sku, String eoc, int screenOrientation,
	                HashMap<Integer,String> preFilledList) {
	            this.surveyID = surveyID;
	            this.surveyURL = surveyURL;
	            this.locale = locale;
	            this.participantID = participantID;
	            this.apiKey = apiKey;        
	            this.packageName = packageName; 
	            this.type = type;
	            this.applicationVersion = applicationVersion;
	            this.releaseVersion = releaseVersion;
	            this.isEditViewInline = isEditViewInline;
	            this.hiddenFieldsList = hiddenFieldsList;
	            this.preFilledList = preFilledList;
	            this.ipAddress = ipAddress;
	            this.flavor = flavor;
	            this.sku = sku;
	            this.eoc = eoc;
	            // Values above -2 are kept and lower ones collapse to -1, so 0 stays 0, -1 stays
	            // -1 and -7 becomes -1.
	            this.screenOrientation = (screenOrientation > -2) ? screenOrientation : -1;
	        }
	    }
	    
	    /**
	     * Each constant carries the lowercase string written into the intent, and toString returns
	     * that string rather than the enum name.
	     */
	    public enum NPSWidgetType {
	    	ACTIVITY("activity"), DIALOG("dialog"), FRAGMENT("fragment");
	    	String type;
	        private NPSWidgetType(String type) {
	        	this.type = type;
	        }
            @Override
	        public String toString() {
	        	return type;
	        }
	    };
	    
	    /**
	     * Trims the string and upper-cases it with Locale.ROOT, so " activity" becomes ACTIVITY
	     * whatever the device locale. Returns null when either argument is null or no constant
	     * matches, logging the exception in the latter case.
	     */
	    static public <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
	        if( c != null && string != null ) {
	        	try {
	        		Log.d(LOG_TAG, "Widget Type-" + string);
	        		return Enum.valueOf(c, string.trim().toUpperCase(Locale.ROOT));
	        	} catch(IllegalArgumentException e) {
	        		Log.e(LOG_TAG, "" + e);
	        		return null;
	        	}
	        }
	        return null;
	    }
	    
	    @Override
	    public Intent getIntent(RequestParams params) {
	    	if (params == null) {
	    		Log.e(LOG_TAG, "Request Param is null");
	    		return null;
	    	}
	    	Intent intent = new Intent();
			intent.setAction(INTENT_ACTION);
			intent.putExtra(SURVEY_ID_PARAMETER, params.surveyID);
			intent.putExtra(SERVER_URL, params.surveyURL);
			intent.putExtra(API_KEY, params.apiKey);
			intent.putExtra(SURVEY_LOCALE_PARAMETER, params.locale);
			intent.putExtra(SURVEY_PARTICIPANT_ID_PARAMETER, params.participantID);
			intent.putExtra(PACKAGE_NAME, params.packageName);
			// A null type is written as "activity", so after a round trip through parseIntent it
			// comes back as ACTIVITY, not null.
			if (params.type == null) {
				Log.e(LOG_TAG, "Widget Type is null, so considering as ACTIVITY as default");
				intent.putExtra(WIDGET_TYPE, NPSWidgetType.ACTIVITY.toString());
			} else {
				intent.putExtra(WIDGET_TYPE, params.type.toString());
			}
			intent.putExtra(APPLICATION_VERSION, params.applicationVersion);
			intent.putExtra(RELEASE_VERSION, params.releaseVersion);
			intent.putExtra(IS_EDIT_VIEW_INLINE, params.isEditViewInline);
			intent.putExtra(HIDDEN_KEY_VALUES, params.hiddenFieldsList);
			intent.putExtra(PRE_FILLED_KEYS, params.preFilledList);
			intent.putExtra(IP_ADDRESS, params.ipAddress);
			intent.putExtra(FLAVOUR, params.flavor);
			intent.putExtra(SKU, params.sku);
			intent.putExtra(EOC, params.eoc);
			intent.putExtra(SCREEN_ORIENTATION, params.screenOrientation);
	    	
			return intent;
	    }

	@Override
	public RequestParams parseIntent(Intent intent) {
		// Only a null intent gives null; an intent lacking some extras still yields a
		// RequestParams with nulls for the missing strings and maps.
		if(intent == null) {
			return null;
		}

		// Arguments follow the constructor's order, not getIntent's: locale comes before
		// participant ID and API key, and the pre-filled map is last. A missing edit-inline flag
		// defaults to true and a missing orientation to -1.
		return new RequestParams(
				intent.getStringExtra(SURVEY_ID_PARAMETER),
				intent.getStringExtra(SERVER_URL),
				intent.getStringExtra(SURVEY_LOCALE_PARAMETER),
				intent.getStringExtra(SURVEY_PARTICIPANT_ID_PARAMETER),
				intent.getStringExtra(API_KEY),
				intent.getStringExtra(PACKAGE_NAME),
				NpsIntentWrapper.getEnumFromString(NPSWidgetType.class, intent.getStringExtra(WIDGET_TYPE)),
				intent.getStringExtra(APPLICATION_VERSION),
				intent.getStringExtra(RELEASE_VERSION),
				intent.getBooleanExtra(IS_EDIT_VIEW_INLINE, true),
				(HashMap<Integer, String>) intent.getSerializableExtra(HIDDEN_KEY_VALUES),
				intent.getStringExtra(IP_ADDRESS),
				intent.getStringExtra(FLAVOUR),
				intent.getStringExtra(SKU),
				intent.getStringExtra(EOC),
				intent.getIntExtra(SCREEN_ORIENTATION, -1),
				(HashMap<Integer, String>) intent.getSerializableExtra(PRE_FILLED_KEYS));
	}
}
