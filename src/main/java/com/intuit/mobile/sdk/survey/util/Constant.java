package com.intuit.mobile.sdk.survey.util;

/**
 * 
 * The Constant interface contains survey details that are fixed and same for every user.
 */
public interface Constant {
	
	/** The Constant API_KEY. */
	String API_KEY = "Api_Key";
	
	/** The Constant CONTENT_TYPE. */
	String CONTENT_TYPE = "Content-Type";
	
	/** The Constant ACCEPT. */
	String ACCEPT = "Accept";
	
	/** The Constant AUTHORIZATION. */
	String AUTHORIZATION = "Authorization";
	/**
	 * The string keys here for Api_Key, Server_URL, Survey_ID, Survey_Participant_ID and
	 * Survey_Locale are also declared privately in NpsIntentWrapper. Changing a value here does
	 * not change the extras that wrapper writes, so both must be kept equal.
	 */
	int PRODUCT_SURVEY_RESULT_CODE = 9999;
	
	/** The Constant APPLICATION_JSON. */
	String APPLICATION_JSON = "application/json; charset=UTF-8";
	
	/** The Constant APPLICATION_XML. */
	String APPLICATION_XML = "application/xml";
	
	/** The Constant POST_SURVEY_RESPONSE. */
	String POST_SURVEY_RESPONSE = "POST_SURVEY_RESPONSE";
	
	/** The Constant SURVEY_RESPONSE_PATH. */
	String SURVEY_RESPONSE_PATH = "responses";
	
	/** The Constant SURVEY_RESOURCE. */
	String SURVEY_RESOURCE = "/surveys";
	
	/** The Constant SERVER_URL. */
	String SERVER_URL = "Server_URL";	
	
	/** The Constant SURVEY_ID_PARAMETER. */
	String SURVEY_ID_PARAMETER = "Survey_ID";
	
	/** The Constant SURVEY_PARTICIPANT_ID_PARAMETER. */
	String SURVEY_PARTICIPANT_ID_PARAMETER = "Survey_Participant_ID";	
	
	/** The Constant SURVEY_PARTICIPANT_ID. */
	String SURVEY_PARTICIPANT_ID = "participantId";
	
	/** The Constant SURVEY_LOCALE_PARAMETER. */
	String SURVEY_LOCALE_PARAMETER = "Survey_Locale";
	
	/** The Constant LINE_SEPARATOR. */
	String LINE_SEPARATOR = System.getProperty("line.separator");


}
