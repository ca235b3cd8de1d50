/*
 * Callback contract the survey widget uses for back navigation and submitting entries.
 */
package com.intuit.mobile.sdk.survey;

import com.intuit.mobile.sdk.survey.types.Entries;

public interface SurveyNPSWidgetListerner {

    /**
     * Back Action
     */
    void back() ;

    void sendSurvey(boolean isValid,Entries entries) ;
}
