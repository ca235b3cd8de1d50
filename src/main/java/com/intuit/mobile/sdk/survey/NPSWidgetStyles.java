/*
 * Holds twelve style strings for a survey widget and lets Android pass them between components as
 * a Parcelable. Values come in either through the public constructor or through the private parcel
 * constructor that CREATOR calls. writeToParcel writes them in the same fixed order that the
 * parcel constructor reads them back. The strings are stored exactly as given, with no checking.
 */
package com.intuit.mobile.sdk.survey;

import android.os.Parcel;
import android.os.Parcelable;

public class NPSWidgetStyles implements Parcelable{

    /**
     * The fields are package-private, so other classes in this package can read them directly.
     */
    String rootLL;
    String horizontalScroll;
    String surveyTitleTxtRL;
    String surveySendTxtRL;
    String surveyBackTxt;
    String sendTextView;
    String titleView;
    String questionTitleView;
    String feedBackTextView;
    String radioGrpLayout;
    String surveyIndicatorImgViewLayoutParams;
    String radioGrpStyle;

    /**
     * The argument order puts surveyIndicatorImgViewLayoutParams before radioGrpLayout, which is
     * the reverse of the field and parcel order, so callers must match this order by position.
     */
    public NPSWidgetStyles(String rootLL, String horizontalScroll, String surveyTitleTxtRL, String surveySendTxtRL, String surveyBackTxt, String sendTextView, String titleView, String questionTitleView, String feedBackTextView, String surveyIndicatorImgViewLayoutParams, String radioGrpLayout, String radioGrpStyle) {
        this.rootLL = rootLL;
        this.horizontalScroll = horizontalScroll;
        this.surveyTitleTxtRL = surveyTitleTxtRL;
        this.surveySendTxtRL = surveySendTxtRL;
        this.surveyBackTxt = surveyBackTxt;
        this.sendTextView = sendTextView;
        this.titleView = titleView;
        this.questionTitleView = questionTitleView;
        this.feedBackTextView = feedBackTextView;
        this.radioGrpLayout = radioGrpLayout;
        this.surveyIndicatorImgViewLayoutParams = surveyIndicatorImgViewLayoutParams;
        this.radioGrpStyle = radioGrpStyle;
    }

    /**
     * Parcel strings are read by position, so this order must match writeToParcel exactly.
     * Swapping two lines would put values into the wrong fields. A null written by writeString is
     * read back as null.
     */
    private NPSWidgetStyles(Parcel parcel){
        this.rootLL = parcel.readString();
        this.horizontalScroll = parcel.readString();
        this.surveyTitleTxtRL = parcel.readString();
        this.surveySendTxtRL = parcel.readString();
        this.surveyBackTxt = parcel.readString();
        this.sendTextView = parcel.readString();
        this.titleView = parcel.readString();
        this.questionTitleView = parcel.readString();
        this.feedBackTextView = parcel.readString();
        this.radioGrpLayout = parcel.readString();
        this.surveyIndicatorImgViewLayoutParams = parcel.readString();
        this.radioGrpStyle = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rootLL);
        parcel.writeString(horizontalScroll);
        parcel.writeString(surveyTitleTxtRL);
        parcel.writeString(surveySendTxtRL);
        parcel.writeString(surveyBackTxt);
        parcel.writeString(sendTextView);
        parcel.writeString(titleView);
        parcel.writeString(questionTitleView);
        parcel.writeString(feedBackTextView);
        parcel.writeString(radioGrpLayout);
        parcel.writeString(surveyIndicatorImgViewLayoutParams);
        parcel.writeString(radioGrpStyle);
    }

    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel. newArray returns an
     * array of i null slots for the framework to fill.
     */
    public static final Parcelable.Creator<NPSWidgetStyles> CREATOR = new Parcelable.Creator<NPSWidgetStyles>() {
        public NPSWidgetStyles createFromParcel(Parcel parcel) {
            return new NPSWidgetStyles(parcel);
        }

        public NPSWidgetStyles[] newArray(int i) {
            return new NPSWidgetStyles[i];
        }
    };

}
