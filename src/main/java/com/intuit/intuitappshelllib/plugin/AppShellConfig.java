/*
 * Top-level shell configuration: the list of plugin configurations, which starts as an empty list.
 */
package com.intuit.intuitappshelllib.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A shell configuration: {"pluginsConfig":[{"id":..,"extensions":{..},"widgets":{..}}]}.
 */
public class AppShellConfig {
    public List<PluginConfig> pluginsConfig = new ArrayList<>();
}
