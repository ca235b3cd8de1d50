package com.intuit.intuitappshelllib.WebApp;

import java.util.Map;

/**
 * What a web session loads: a web shell or a web app.
 */
public interface IWebConfig {
    /**
     * Plugin name to replacement expression, for the qbo shell.
     */
    Map<String, String> getPluginOverrides();
}
