/*
 * Holds a note made of a chosen header and a message, plus the headers on offer. It converts
 * between that form and one stored string shaped header:message: construct parses the string and
 * extractNote builds it again. writeToParcel and the parcel constructor carry all three fields in
 * the same order.
 */
package com.intuit.qbes.mobilescanner.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class Notes implements Parcelable {

    @Expose(serialize = false)
    private String selectedHeader;

    @Expose(serialize = false)
    private String message;

    @Expose(serialize = false)
    private String[] noteHeaders;

    public String getMessage() {
        return message;
    }

    public String getSelectedHeader() {
        return selectedHeader;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSelectedHeader(String selectedHeader) {
        this.selectedHeader = selectedHeader;
    }

    public String[] getNoteHeaders() {
        return noteHeaders;
    }

    public void setNoteHeaders(String[] noteHeaders) {
        this.noteHeaders = noteHeaders;
    }

    public Notes(Parcel in) {
        selectedHeader = in.readString();
        message = in.readString();
        noteHeaders = in.createStringArray();
    }

    public Notes(){

    }

    /**
     * Splits on the first colon only, so "A:b:c" gives header "A" and message "b:c". A string with
     * no colon becomes the whole message with no header. Null or empty input leaves both null, and
     * null headers leave noteHeaders unset.
     */
    public static Notes construct(String readExistingNotesString, String[] noteHeaders) {
        Notes notes = new Notes();
        if(null!=noteHeaders){
            notes.setNoteHeaders(noteHeaders);
        }
        if(!TextUtils.isEmpty(readExistingNotesString)){
            final String[] splitStr = readExistingNotesString.split( ":",2);
            if(splitStr!=null && splitStr.length>1){
                notes.setSelectedHeader(splitStr[0]);
                notes.setMessage(splitStr[1]);
            }else if(splitStr.length == 1) {
                notes.setMessage(splitStr[0]);
            }
        }
        return notes;
    }

    /**
     * Joins header and message with a colon, treating a null part as empty, so a null header and
     * message "hi" give ":hi". If there is a message but noteHeaders is null, the header is
     * dropped and only "hi" is returned. If both parts are null, the result is the empty string.
     */
    public String extractNote() {
        StringBuilder strBuilder = new StringBuilder();
        if((null !=  this.getMessage() || null != this.getSelectedHeader()))
        {
            final String message = null != this.getMessage() ? this.getMessage() : "";
            final String header =null != this.getSelectedHeader() ? this.getSelectedHeader() : "";
            strBuilder.append(header +":"+message);
        }
        if(null != this.getMessage() && null == this.getNoteHeaders()){
            strBuilder.delete(0,strBuilder.length());
            strBuilder.append(this.getMessage());
        }
        return strBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in the parcel constructor.
        dest.writeString(this.getSelectedHeader());
        dest.writeString(this.getMessage());
        dest.writeStringArray(this.getNoteHeaders());
    }

    public static final Parcelable.Creator<Notes> CREATOR = new Parcelable.Creator<Notes>() {
        public Notes createFromParcel(Parcel in) {
            return new Notes(in);
        }
        public Notes[] newArray(int size) {
            return new Notes[size];
        }
    };
}
