/*
 * Plain data holder: an id plus string-keyed JSON maps, a list per extension key and one object
 * per widget key.
 */
package com.intuit.intuitappshelllib.plugin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginConfig {

    public String id;
    public final Map<String, List<JsonObject>> extensions = new HashMap<>();
    public final Map<String, JsonObject> widgets = new HashMap<>();


}
