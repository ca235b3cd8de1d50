package com.intuit.spc.authorization.handshake.internal.transactions.bestaccount;

import com.intuit.spc.authorization.handshake.internal.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which models the Best Account Lookup response.
 */
public class BestAccountResponse {

    public enum BestAccountStatusCode {
        BEST_ACCOUNT_NOT_FOUND,
        BEST_ACCOUNT_FOUND;
    }

    private BestAccountStatusCode statusCode = BestAccountStatusCode.BEST_ACCOUNT_NOT_FOUND;

    /**
     * The email address suggested for the user by the response
     */
    private String suggestedEmail = null;



    /**
     * Parse errors are logged, not thrown. If parsing fails after BEST_ACCT_FOUND is read,
     * statusCode stays BEST_ACCOUNT_FOUND with no suggested email.
     */
    public BestAccountResponse(byte[] byteContent)
    {
        try
        {
            // "UTF8" is an accepted alias for the UTF-8 charset.
            String strContent = new String(byteContent, "UTF8");
            JSONObject jsonObject = new JSONObject(strContent);
            parseResponse(jsonObject);

        }
        catch ( JSONException e )
        {
            Logger.getInstance().logError( getClass().getSimpleName() + ": Failed to parse server response! JSON Exception:" + e.toString() );
        }
        catch (Exception e)
        {
            Logger.getInstance().logError( getClass().getSimpleName() + ": Failed to parse server response! Exception:" + e.toString() );
        }
    }

    /**
     * Returns true if a suggested email was returned by the Best Account Response
     */
    public boolean hasSuggestedEmail()
    {
        // Returns false for both null and empty. A whitespace-only address was already trimmed to
        // empty during parsing.
        if (suggestedEmail == null)
        {
            return false;
        }
        if (suggestedEmail.length() > 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the suggested Email, given by the Best Account Response
     */
    public String getSuggestedEmail()
    {
        return suggestedEmail;
    }


    public static String getObfuscatedEmail(String emailStr) {
        String obfuscatedEmailStr = null;
        if((emailStr != null) && (emailStr.length() > 0)) {
            Integer atIndex = emailStr.indexOf('@');
            if(atIndex >= 1) {
                String domainStr = emailStr.substring(atIndex);
                String firstCharStr = emailStr.substring(0, atIndex).substring(0,1);
                String starredStr = "*****";
                obfuscatedEmailStr = firstCharStr + starredStr + domainStr;
            }
        }

        return obfuscatedEmailStr;
    }


    public boolean bestAccountFound()
    {
        return (getStatusCode() == BestAccountStatusCode.BEST_ACCOUNT_FOUND);
    }

    public BestAccountStatusCode getStatusCode()
    {
        return statusCode;
    }

    // parse reasonCode and the suggested email address from responseObj
    private void parseResponse(JSONObject responseObj) throws JSONException
    {
        // let's clear our current set of data, in case our responseObject is incomplete
        suggestedEmail = null;
        statusCode = BestAccountStatusCode.BEST_ACCOUNT_NOT_FOUND;

        if (responseObj != null)
        {
            // optString returns "" for a missing key, so this null check never trips and an absent
            // code means NOT_FOUND.
            String myReasonCode = responseObj.optString("reasonCode");
            if (myReasonCode != null)
            {
                if (myReasonCode.equals("BEST_ACCT_FOUND"))
                {
                    statusCode = BestAccountStatusCode.BEST_ACCOUNT_FOUND;

                    // Let me try parsing suggested email from the object
                    JSONArray jsonArray = responseObj.getJSONArray("userExtInfo");
                    // Only the first userExtInfo entry is read. An empty array throws
                    // JSONException.
                    JSONObject userObject = jsonArray.getJSONObject(0);
                    JSONObject userDetails = userObject.getJSONObject("user");
                    JSONObject emailDetails = userDetails.getJSONObject("email");
                    suggestedEmail = emailDetails.getString("address");

                    //let's deal with trimming the suggested email here
                    suggestedEmail = suggestedEmail.trim();
                }
            }
        }
    }
}
