package com.intuit.appshellwidgetinterface.widget;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The properties a web widget is loaded with, handed to the page as a JSON object.
 */
public class WidgetLoadInitialProperties {
    public final Map<String, Object> properties = new HashMap<>();

    public String toJson() {
        return new Gson().toJson(properties);
    }
}
