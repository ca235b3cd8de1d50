/*
 * Parcelable pair of an integer key and a string value. writeToParcel writes the key then the
 * value, and the private constructor reads them back in that same order when Android rebuilds an
 * instance through CREATOR.
 */
package com.intuit.mobile.sdk.survey;

import android.os.Parcel;
import android.os.Parcelable;

public class HiddenFields implements Parcelable {
    Integer hiddenKey;
    String hiddenValue;

    public  HiddenFields(Integer hiddenKey, String hiddenValue){
        this.hiddenKey = hiddenKey;
        this.hiddenValue= hiddenValue;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes hiddenKey, so the key must be non-null when the object is written.
        dest.writeInt(hiddenKey);
        dest.writeString(hiddenValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<HiddenFields> CREATOR
            = new Parcelable.Creator<HiddenFields>() {
        public HiddenFields createFromParcel(Parcel in) {
            return new HiddenFields(in);
        }

        public HiddenFields[] newArray(int size) {
            return new HiddenFields[size];
        }
    };

    /**
     * Reads must follow the write order in writeToParcel: key first, then value.
     */
    private HiddenFields(Parcel in) {
        hiddenKey = in.readInt();
        hiddenValue = in.readString();
    }

}
