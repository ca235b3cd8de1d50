/*
 * Resolves style resource ids inside a named package and defines the numeric codes for question
 * input types.
 */
package com.intuit.mobile.sdk.survey;

import android.content.Context;
import android.util.Log;

/**
 * Container for a variety of utility functions used throughout the UI.
 */
public final class Util {
    private static final String TAG = "Util";
    private static final String STYLE = "style";

     /**
      * Looks up styleName of type style in packageName's resources through a restricted package
      * context. It returns 0 when the name is absent, and -1 when any exception occurs, such as an
      * unknown package.
      */
     public static final int getStyleRID(
             Context context, String packageName, String styleName) {
           try {
             Context pkgContext = 
                 context.createPackageContext(packageName,
                     Context.CONTEXT_RESTRICTED);
             return pkgContext.getResources().getIdentifier(
                  styleName, STYLE, packageName);
           } catch (Exception e) {
             Log.e(TAG, "" + e);
             return -1;
           }
          }
     
     /**
      * Same lookup, but both a 0 result and an exception yield defaultStyle, so a missing style in
      * a known package still falls back.
      */
     public static final int getStyleRID(
             Context context, String packageName, String styleName, int defaultStyle) {
         try {
           Context pkgContext = 
               context.createPackageContext(packageName,
                   Context.CONTEXT_RESTRICTED);
           int rid =  pkgContext.getResources().getIdentifier(
                  styleName, STYLE, packageName);
           return rid==0?defaultStyle:rid;
         } catch (Exception e) {
           Log.e(TAG, "" + e);
           return defaultStyle;
         }
        }
	    
	     
	     /**
	      * Each constant carries a fixed int code, from 1 for text to 9 for hidden, read with
	      * getQuestionTypeID.
	      */
	     public enum QuestionTypeID {
	         QUESTION_TYPE_ID_Text(1),
	         QUESTION_TYPE_ID_Password(2),
	         QUESTION_TYPE_ID_Radio(3),
	         QUESTION_TYPE_ID_Checkbox(4),
	         QUESTION_TYPE_ID_Select(5),
	         QUESTION_TYPE_ID_List(6),
	         QUESTION_TYPE_ID_File(7),
	         QUESTION_TYPE_ID_Text_area(8),
	         QUESTION_TYPE_ID_Hidden(9);
	    
	         int questionTypeID;
	    QuestionTypeID(int questionTypeID) {
	      this.questionTypeID = questionTypeID;
	    }
	    public int getQuestionTypeID() {
	      return questionTypeID;
	    }
	   }
	  }
