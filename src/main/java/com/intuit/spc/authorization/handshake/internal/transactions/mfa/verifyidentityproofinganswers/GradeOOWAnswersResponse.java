/*
 * Parses the body of a grade-answers response into plain string fields. If the top-level object
 * has an oauth2CodeResponse entry, every field is read from that nested object instead. The code
 * field takes the body's code when present; otherwise it is derived from responseCode through
 * IdentityServerErrorType. It therefore holds either an authorization code or a numeric error code
 * as text. JSON errors are logged, not thrown, so any field not reached before the failure stays
 * null.
 */
package com.intuit.spc.authorization.handshake.internal.transactions.mfa.verifyidentityproofinganswers;

import com.intuit.spc.authorization.handshake.internal.Logger;
import com.intuit.spc.authorization.handshake.internal.exception.IdentityServerException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeOOWAnswersResponse
{
    private final String KEY_OAUTH2CODE_RESPONSE = "oauth2CodeResponse";
    private final String KEY_ERROR = "error";
    private final String KEY_CODE = "code";
    private final String KEY_STATE = "state";
    private final String KEY_RESPONSE_CODE = "responseCode";
    private final String KEY_RESPONSE_MESSAGE = "responseMessage";

    private String error;
    private String code;
    private String state;

    private String errorResponseCode;
    private String errorResponseMessage;

    public GradeOOWAnswersResponse(byte[] data) throws UnsupportedEncodingException, JSONException
    {
        String jsonString = new String(data, "UTF8");
        JSONObject json;

        try {
            json = new JSONObject(jsonString);
            if(json != null){
                if(json.has(KEY_OAUTH2CODE_RESPONSE)){
                    // Replacing json means that top-level keys beside oauth2CodeResponse are
                    // ignored from here on.
                    json = json.getJSONObject(KEY_OAUTH2CODE_RESPONSE);
                }

                if(json.has(KEY_ERROR)){
                    error = json.getString(KEY_ERROR);
                }

                if(json.has(KEY_STATE)) {
                    state = json.getString(KEY_STATE);
                }

                // responseCode is read before code because the fallback below depends on it.
                if(json.has(KEY_RESPONSE_CODE)) {
                    errorResponseCode = json.getString(KEY_RESPONSE_CODE);
                }

                if(json.has(KEY_CODE)) {
                    code = json.getString(KEY_CODE);
                } else {
                    // The numeric code from IdentityServerErrorType is turned into its decimal
                    // string, so a caller reading getCode sees the same String type on both paths.
                    code = Integer.toString(IdentityServerException.IdentityServerErrorType.parse(errorResponseCode).getCode());
                }

                if(json.has(KEY_RESPONSE_MESSAGE)) {
                    errorResponseMessage = json.getString(KEY_RESPONSE_MESSAGE);
                }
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

    public String getError()
    {
        return error;
    }

    public void setError(String error)
    {
        this.error = error;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getErrorResponseCode()
    {
        return errorResponseCode;
    }

    public void setErrorResponseCode(String errorResponseCode)
    {
        this.errorResponseCode = errorResponseCode;
    }

    public String getErrorResponseMessage()
    {
        return errorResponseMessage;
    }

    public void setErrorResponseMessage(String errorResponseMessage)
    {
        this.errorResponseMessage = errorResponseMessage;
    }
}
