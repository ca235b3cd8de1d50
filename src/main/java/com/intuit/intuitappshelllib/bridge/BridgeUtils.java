/*
 * Turns the raw JSON string sent by page script into a BridgeMessage. parseBridgeMessage returns
 * null for null, empty or malformed input, logging parse errors. populateBridgeMessage then copies
 * category, command and callbackID as strings and flattens the context and payload objects into
 * string-valued maps.
 */
package com.intuit.intuitappshelllib.bridge;

import android.text.TextUtils;

import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeUtils {

    private static final String TAG = "BridgeUtils";

    public static JSONObject parseBridgeMessage(String str_message) {

        if (TextUtils.isEmpty(str_message)) {
            return null;
        }
        JSONObject parsedObj = null;
        try {
            parsedObj = new JSONObject(str_message);
        } catch (JSONException e) {
            Logger.logError(TAG,e.toString());
        }
        return parsedObj;
    }

    public static BridgeMessage populateBridgeMessage(JSONObject bridgeMessage) {
        BridgeMessage bridgeMessageObject = null;
        if (bridgeMessage != null) {
            bridgeMessageObject = new BridgeMessage();
            // optString returns "" for a missing key, so an absent category, command or callbackID
            // becomes an empty string rather than null.
            bridgeMessageObject.category = bridgeMessage.optString("category");
            bridgeMessageObject.command = bridgeMessage.optString("command");
            bridgeMessageObject.context = populateMap(bridgeMessage.optJSONObject("context"));
            bridgeMessageObject.payload = populateMap(bridgeMessage.optJSONObject("payload"));
            bridgeMessageObject.callbackID = bridgeMessage.optString("callbackID");
        }
        return bridgeMessageObject;
    }

    /**
     * Each value is stored via optString, so non-string values become their text. For example,
     * {"n":1,"o":{"a":true}} maps n to "1" and o to the nested JSON text. A null object gives an
     * empty map, never null.
     */
    public static Map<String, Object> populateMap(JSONObject data) {
        Map<String,Object> map = new HashMap<>();
        if (data != null) {
            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                String key = iter.next();
                map.put(key,data.optString(key));
            }
        }
        return map;
    }

    /**
     * Malformed JSON is logged and gives an empty map instead of throwing.
     */
    public static Map<String, Object> populateMap(String jsonString) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            map = populateMap(json);
        } catch (JSONException e) {
            Logger.logError(TAG, TAG+": jsonString : " + jsonString+" exception.");
        }
        return map;
    }
}
