/*
 * Describes the web shell page of a web session: its type, which defaults to qbo, its URL, and a
 * map of plugin overrides that starts empty.
 */
package com.intuit.intuitappshelllib.hydration;

import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.webshell.WebShellType;

import java.util.HashMap;
import java.util.Map;

/**
 * A web shell page of the given type that widgets are loaded into.
 */
public class WebShellConfig implements IWebConfig {
    private WebShellType type = WebShellType.qbo;
    private String url;
    private Map<String, String> pluginOverrides = new HashMap<>();

    public WebShellType getWebShellType() {
        return type;
    }

    public String getWebShellUrl() {
        return url;
    }

    public void setWebShellUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getPluginOverrides() {
        // Returns the live map, so changes made by the caller show up here.
        return pluginOverrides;
    }
}
