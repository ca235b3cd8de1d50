/*
 * Parses the JSON text of a displayShellElements message into a display name and a WidgetElement
 * array, building every element with the same action delegate. A missing displayName becomes null.
 * A missing or non-array elements key makes the constructor throw JSONException.
 */
package com.intuit.intuitappshelllib.bridge.json;

import com.intuit.appshellwidgetinterface.widget.WidgetElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a ui/displayShellElements message: {"displayName":..,"elements":[..]}.
 */
public class UIEventJson {
    public String displayName;
    public WidgetElement[] elements;

    public UIEventJson(String json, WidgetElement.WidgetElementActionDelegate actionDelegate) throws JSONException {
        JSONObject object = new JSONObject(json);
        displayName = object.optString("displayName", null);
        JSONArray array = object.getJSONArray("elements");
        elements = new WidgetElement[array.length()];
        for (int i = 0; i < array.length(); i++) {
            elements[i] = new WidgetElement(array.getJSONObject(i), actionDelegate);
        }
    }
}
