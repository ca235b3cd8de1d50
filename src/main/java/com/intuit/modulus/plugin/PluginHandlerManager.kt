/*
 * Stores one handler per plugin class, keyed by the handler's type argument, and looks handlers up
 * by that class.
 */
package com.intuit.modulus.plugin

import com.intuit.modulus.extension.getTypeArgument

internal class PluginHandlerManager() {

  private val types: MutableMap<Class<out Any>, PluginHandler<out Plugin>> = linkedMapOf()

  fun addPluginHandlers(pluginHandlers: List<PluginHandler<*>>) {
    pluginHandlers.forEach { pluginHandler ->
      if (!types.containsValue(pluginHandler)) types[pluginHandler.getTypeArgument()] = pluginHandler
    }
  }

  fun getPluginHandler(plugin: Class<*>): PluginHandler<*> {
    return types.entries.lastOrNull { it.key == plugin }?.value
        ?: throw IllegalStateException("No PluginHandler bound for handling $plugin")
  }
}
