/*
 * Holds a web app's name, URL and plugin-override map for a web session; the override map starts
 * out empty.
 */
package com.intuit.intuitappshelllib.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * A web app loaded directly into a web session.
 */
public class WebAppConfig implements IWebConfig {
    private String name;
    private String url;
    private Map<String, String> pluginOverrides = new HashMap<>();

    public String getWebAppUrl() {
        return url;
    }

    public String getWebAppName() {
        return name;
    }

    @Override
    public Map<String, String> getPluginOverrides() {
        return pluginOverrides;
    }
}
