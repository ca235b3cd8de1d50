package com.intuit.intuitappshelllib.extensions;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Handles the plugin entries of one extension namespace.
 */
public interface IExtensionHandler {
    void onExtensionsLoaded(List<JsonObject> extensions);

    void onExtensionsRemoved();
}
