package com.intuit.mobile.sdk.survey.wrappers;

import android.content.Intent;

/**
 * This interface should be implemented by all the parameter
 * Wrapper classes that intend to pass param via intent. 
 * <p>
 */
public interface IntentWrapper<T> {
 
 /************************************************************************************
 * 
 * Here T  is used to act as NpsIntentWrapper.RequestParams, SurveyEligibleIntentWrapper.ResponseParams etc.
 * <br><br>
 *
 * @return Intent - A Fully baked Intent which can be passed to startActivityForResult to launch a new intent
 * 
 ************************************************************************************/ 
 public Intent getIntent(T param);
 
 /**
  * The implementations shown return null for a null intent and otherwise rebuild the parameters
  * from the extras that getIntent writes.
  */
 public T parseIntent(Intent intent);
}
