package com.intuit.intuitappshelllib;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the extensions (by namespace) and widgets (by name) of the registered plugins. A widget
 * entry with "type":"web" describes a web widget; any other a native one.
 */
public class ExtensionManager {
    static final String WIDGETS_PATH = "Widgets/";

    public final Map<String, List<JsonObject>> extensionMap = new HashMap<>();
    private final Map<String, IWidgetDescriptor> widgetMap = new HashMap<>();

    /**
     * Adds each namespace's entries to the full map and to the given map of this registration.
     */
    public void loadExtensions(Map<String, List<JsonObject>> extensions, HashMap<String, List<JsonObject>> loaded) {
        for (Map.Entry<String, List<JsonObject>> entry : extensions.entrySet()) {
            add(extensionMap, entry.getKey(), entry.getValue());
            add(loaded, entry.getKey(), entry.getValue());
        }
    }

    public void loadWidgets(Map<String, JsonObject> widgets, HashMap<String, List<JsonObject>> loaded) {
        Gson gson = new Gson();
        for (Map.Entry<String, JsonObject> entry : widgets.entrySet()) {
            JsonObject json = entry.getValue();
            boolean web = json.has("type") && "web".equals(json.get("type").getAsString());
            widgetMap.put(entry.getKey(), web ? gson.fromJson(json, WebWidgetDescriptor.class) : gson.fromJson(json, WidgetDescriptor.class));
        }
    }

    public IWidgetDescriptor getWidgetDescriptor(String name) {
        return widgetMap.get(name);
    }

    /**
     * "Widgets/Search" gives "Search" when such a widget is registered, else null.
     */
    public String resolvePath(String path) {
        if (path == null || !path.startsWith(WIDGETS_PATH)) {
            return null;
        }
        String name = path.substring(WIDGETS_PATH.length());
        return widgetMap.containsKey(name) ? name : null;
    }

    private static void add(Map<String, List<JsonObject>> map, String namespace, List<JsonObject> entries) {
        List<JsonObject> list = map.get(namespace);
        if (list == null) {
            list = new ArrayList<>();
            map.put(namespace, list);
        }
        list.addAll(entries);
    }
}
