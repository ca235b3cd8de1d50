/*
 * Registers plugin configurations by id and passes their extension and widget entries to one
 * ExtensionManager, which later answers widget-spec lookups. registerPlugins returns only the map
 * built during that call, while pluginMap keeps every config across calls. getWidgetSpecs looks up
 * a descriptor in the same manager and reports the result through the caller's callback.
 */
package com.intuit.intuitappshelllib;

import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.intuitappshelllib.plugin.PluginConfig;
import com.intuit.intuitappshelllib.widget.IWidgetSpecService;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager implements IWidgetSpecService {
    /**
     * Keyed by config id; a repeated id replaces the earlier config.
     */
    final Map<String, PluginConfig> pluginMap = new HashMap<>();
    private final ExtensionManager mExtensionManager = new ExtensionManager();

    /**
     * Register a set of plugin configurations into a plugin map. The {@link ExtensionManager} loads
     * the extensions and widgets of each configuration.
     *
     * @param configs
     *          configurations of the plugins to be registered
     * @return
     *          A map filled by the {@link ExtensionManager} while walking the plugin configs.
     */
    public Map<String, List<JsonObject>> registerPlugins(List<PluginConfig> configs) {
        // Fresh for each call, so the returned map holds only what this batch loaded.
        HashMap<String, List<JsonObject>> localPlugins = new HashMap<>();

        for (PluginConfig config : configs) {
            // Throws on the first config without an id; configs earlier in the list stay
            // registered and loaded.
            if (config.id == null) {
                throw new IllegalArgumentException("No 'id' specified for plugin configuration");
            }
            pluginMap.put(config.id, config);
            // Extensions load before widgets for each config, and both write into the same local
            // map.
            mExtensionManager.loadExtensions(config.extensions, localPlugins);
            mExtensionManager.loadWidgets(config.widgets, localPlugins);
        }

        return localPlugins;
    }

    /**
     * Wraps one config in a list so it takes the same path as a batch.
     */
    Map<String, List<JsonObject>> registerPlugin(PluginConfig config) {
        List<PluginConfig> configList = new ArrayList<>();
        configList.add(config);
        return registerPlugins(configList);
    }

    @Override
    public void getWidgetSpecs(String key, IWidgetSpecServiceCallback callback) {
        // The lookup is synchronous, so exactly one callback method runs on the calling thread
        // before this method returns.
        IWidgetDescriptor descriptor = getExtensionManager().getWidgetDescriptor(key);
        if (descriptor != null) {
            callback.onSuccess(descriptor);
        } else {
            // Failure uses the widget error domain with the DescriptorNotFound code, and the
            // message names the missing key.
            callback.onFailure(new AppShellError("com.intuit.IntuitShell.widget", AppShellErrorCodes.WidgetErrorCode.DescriptorNotFound.getValue(), "Unable to find widget: " + key));
        }
    }

    public ExtensionManager getExtensionManager() {
        return mExtensionManager;
    }
}
