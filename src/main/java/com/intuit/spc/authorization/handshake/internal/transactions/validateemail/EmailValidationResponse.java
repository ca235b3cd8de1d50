/*
 * Parses the validation service's JSON reply into a status code, a status type and a suggested
 * address. Only the first element of the validationResponse array is read. Any JSON problem leaves
 * UNKNOWN for both statuses and an empty suggestion instead of failing.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.validateemail;

import com.intuit.spc.authorization.handshake.internal.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *  data model of validate email address
 */
public class EmailValidationResponse {

    private String suggestedEmail;

    private EmailStatusCode statusCode;

    private EmailStatusType statusType;

    /**
     * Default constructor
     *
     * @param rawData JSON object with the suggested email address
     * @throws Exception
     */
    public EmailValidationResponse(byte[] rawData) throws Exception{

        try {
            // Only JSONException is handled, so a null rawData fails in the String constructor and
            // that exception reaches the caller.
            String strJSON =new String(rawData,  "UTF8");
            JSONObject resObj = new JSONObject(strJSON);
            // A missing array, an empty array or a first element that is not an object throws
            // JSONException and falls through to the UNKNOWN defaults.
            JSONObject validationObj = new JSONObject(resObj.getJSONArray("validationResponse").get(0).toString());
            // optString gives "" for an absent key, and parse turns that into UNKNOWN.
            statusCode = EmailStatusCode.parse(validationObj.optString("statusCode"));
            statusType = EmailStatusType.parse(validationObj.optString("statusType"));
            suggestedEmail = parseSuggestedEmail(validationObj.optString("suggested"));
        } catch (JSONException e){
            statusCode = EmailStatusCode.UNKNOWN;
            statusType = EmailStatusType.UNKNOWN;
            suggestedEmail = "";
            Logger.getInstance().logError(getClass().getSimpleName() + ": Failed to parse server response! Exception:" + e.toString());
        }
    }

    /**
     * Checks whether suggested email address exists
     */
    public boolean hasSuggestedEmail() {
        // A whitespace-only suggestion such as "  " counts as absent, even though it is stored as
        // is.
        return (suggestedEmail != null && suggestedEmail.length() > 0) && !"".equals(suggestedEmail.trim());
    }

   public String getSuggestedEmail(){
       return suggestedEmail;
   }
   public EmailStatusCode getStatusCode(){
       return statusCode;
   }
   public EmailStatusType getStatusType(){
       return statusType;
   }

   private String parseSuggestedEmail(String suggested){
       if(suggested == null || suggested.length() == 0){
           return "";
       }
       return suggested;
   }
}
