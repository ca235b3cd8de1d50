/*
 * Holds one web session entry, which Gson fills from JSON by field name, and gives
 * WebSessionManager the page to load and the hydration settings.
 */
package com.intuit.intuitappshelllib.hydration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the "webSessions" extension: a name, the web shell or web app it loads and how it
 * is hydrated, e.g. {"name":"main","webShell":{"type":"qbo","url":"https://..."},"hydration":{"strategy":"qbo","brand":"qbo"}}.
 */
public class WebSessionConfig {
    private String name;
    private WebShellConfig webShell;
    private WebAppConfig webApp;
    private HydrationConfig hydration;

    public static WebSessionConfig fromJson(JsonObject json) {
        return new Gson().fromJson(json, WebSessionConfig.class);
    }

    public String getName() {
        return name;
    }

    /**
     * webShell wins when both webShell and webApp are present, and the result is null when neither
     * is.
     */
    public IWebConfig getWebConfig() {
        return webShell != null ? webShell : webApp;
    }

    public HydrationConfig getHydrationConfig() {
        return hydration;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        // Only the strategy's enum name goes into the map, such as "qbo", and null goes in when
        // the entry has no hydration block.
        map.put("hydration", hydration != null ? hydration.getHydrationStrategy().name() : null);
        return map;
    }
}
