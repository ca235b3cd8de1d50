/*
 * Decodes a UTF-8 JSON body and copies its integer codeSize into codeLength. Parse errors are
 * logged rather than thrown, so a malformed body, a missing key or a non-numeric value leaves
 * codeLength at 0.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.requestsigninchallengecode;

import com.intuit.spc.authorization.handshake.internal.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInConfirmationResponse
{
    private final String KEY_CODE_SIZE = "codeSize";
    private int codeLength = 0;

    public SignInConfirmationResponse(byte[] data) throws JSONException, UnsupportedEncodingException
    {
        // Only the charset lookup can throw out of the constructor; JSON problems are handled
        // below.
        String jsonString = new String(data, "UTF8");
        JSONObject json;

        try {
            json = new JSONObject(jsonString);
            if(json != null && json.has(KEY_CODE_SIZE)){
                // getInt throws JSONException for a non-numeric value, which the catch below logs.
                codeLength = json.getInt(KEY_CODE_SIZE);
            }
        }
        catch (JSONException jsonException)
        {

            // Although JSON parsing exceptions caught here are unfortunate, they do not
            // necessarily suggest deeper issues or defects.
            Logger.getInstance().logError(
                    getClass().getSimpleName()
                            + ": Failed to parse server response! Exception:"
                            + jsonException.toString());
        }

    }

    public int getCodeLength()
    {
        return codeLength;
    }

    public void setCodeLength(int codeSize)
    {
        this.codeLength = codeSize;
    }
}
