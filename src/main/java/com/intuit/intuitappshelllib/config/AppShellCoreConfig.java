/*
 * Reads the shell's core settings once, in the constructor, by mapping the asset's JSON onto
 * ShellConfigProperties with Gson. Any exception while reading or parsing leaves the properties
 * null, so callers of getShellConfigProperties must handle null.
 */
package com.intuit.intuitappshelllib.config;

import android.content.Context;

import com.google.gson.Gson;
import com.intuit.intuitappshelllib.util.UrlPerEnv;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The shell's own settings (hydration URLs per environment, QBO edge header), read from the
 * asset appshell_core_config.json; without that asset there are none.
 */
public class AppShellCoreConfig {
    static final String CONFIG_ASSET = "appshell_core_config.json";

    public static class ShellConfigProperties {
        public String qboHeaderEdgeTypeKey;
        public String qboHeaderEdgeType;
        /**
         * Starts empty. Gson uses the class's no-arg constructor, so this initializer stands when
         * the asset lacks the key.
         */
        public Map<String, String> iusHydrationUrl = new HashMap<>();
        public UrlPerEnv qboHydrationUrl;
    }

    private ShellConfigProperties shellConfigProperties;

    public AppShellCoreConfig(Context context) {
        try {
            shellConfigProperties = new Gson().fromJson(Utils.loadJSONFromAsset(context, CONFIG_ASSET), ShellConfigProperties.class);
        } catch (Exception e) {
            shellConfigProperties = null;
        }
    }

    public ShellConfigProperties getShellConfigProperties() {
        return shellConfigProperties;
    }
}
