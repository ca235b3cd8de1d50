package com.intuit.modulus.plugin

/**
 * Marks an interface a Module can implement to get the matching PluginHandler run on its views.
 */
interface Plugin
