/*
 * Moves the outcome of an eligibility check in and out of an Intent: getIntent writes the status
 * code, message and eligible flag as three extras, and parseIntent reads them back under the same
 * keys.
 */
package com.intuit.mobile.sdk.survey.wrappers;

import android.content.Intent;
import android.util.Log;

public class SurveyEligibleIntentWrapper implements IntentWrapper<SurveyEligibleIntentWrapper.ResponseParams> {
	
	private static final String SURVEY_ELIGIBLE_ERROR_CODE = "SURVEY_ELIGIBLE_ERROR_CODE";
	private static final String SURVEY_ELIGIBLE_ERROR_MESSAGE = "SURVEY_ELIGIBLE_ERROR_MESSAGE";
	private static final String SURVEY_ELIGIBLE_STATUS = "SURVEY_ELIGIBLE_STATUS";
	private static final String LOG_TAG = "SurveyEligible";

	/**
	 * Inner, non-static class, so callers need a wrapper instance, as in responseWrapper.new
	 * ResponseParams(...) in SurveyEligible; statusCode holds the HTTP status as text, such as
	 * "404".
	 */
	public class ResponseParams {
		
		public String statusCode;
		public String errorMessage;
		public boolean isSurveyEligible;
		
        public ResponseParams (String statusCode, String errorMessage,
        		boolean isSurveyEligible ) {
            this.statusCode = statusCode;
            this.errorMessage = errorMessage;
            this.isSurveyEligible = isSurveyEligible;
        }
        
       
    }
	@Override
	public Intent getIntent(ResponseParams param) {
		if (param == null) {
            Log.e(LOG_TAG, "Request Param is null");
			return null;
		}
		// No action or component is set; the intent only carries the result extras.
		Intent intent = new Intent();

		intent.putExtra(SURVEY_ELIGIBLE_ERROR_CODE,param.statusCode);
		intent.putExtra(SURVEY_ELIGIBLE_ERROR_MESSAGE,param.errorMessage);
		intent.putExtra(SURVEY_ELIGIBLE_STATUS,param.isSurveyEligible);
		return intent;
	}

	@Override
	public ResponseParams parseIntent(Intent intent) {
		if (intent == null) {
			return null;
		}

		// A missing eligible flag reads as false, and missing strings come back null.
		return new  ResponseParams(intent.getStringExtra(SURVEY_ELIGIBLE_ERROR_CODE),
				intent.getStringExtra(SURVEY_ELIGIBLE_ERROR_MESSAGE),
				intent.getBooleanExtra(SURVEY_ELIGIBLE_STATUS,false));
	}
}
