/*
 * Keeps a list of extension handlers per namespace and passes plugin entries to them. Entries
 * reach a handler either when they are loaded (notifyExtensionHandlers) or, if they were loaded
 * earlier, at registration from the map given. Removal is broadcast to every handler. All methods
 * synchronize on the manager, so registration and notification do not interleave.
 */
package com.intuit.intuitappshelllib.extensions;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each extension namespace's plugin entries to the handlers registered for it.
 */
public class ExtensionHandlerManager {
    private final Map<String, List<IExtensionHandler>> handlers = new HashMap<>();

    /**
     * A handler registered after plugins were loaded gets the entries already there at once.
     */
    public synchronized void registerExtensionHandler(String namespace, IExtensionHandler handler, Map<String, List<JsonObject>> extensionMap) {
        List<IExtensionHandler> list = handlers.get(namespace);
        if (list == null) {
            list = new ArrayList<>();
            handlers.put(namespace, list);
        }
        // Duplicates are ignored, so a handler is notified once per load, not once per
        // registration.
        if (!list.contains(handler)) {
            list.add(handler);
        }
        // Replays entries already loaded for this namespace to the new handler only, even when it
        // was already registered.
        if (extensionMap != null && extensionMap.get(namespace) != null) {
            handler.onExtensionsLoaded(extensionMap.get(namespace));
        }
    }

    public synchronized void unregisterExtensionHandler(String namespace, IExtensionHandler handler) {
        List<IExtensionHandler> list = handlers.get(namespace);
        if (list != null) {
            list.remove(handler);
        }
    }

    public synchronized void notifyExtensionsRemoved() {
        // Reaches every handler of every namespace, whether or not its namespace had entries.
        for (List<IExtensionHandler> list : handlers.values()) {
            for (IExtensionHandler handler : list) {
                handler.onExtensionsRemoved();
            }
        }
    }

    public synchronized void notifyExtensionHandlers(Map<String, List<JsonObject>> extensions) {
        for (Map.Entry<String, List<JsonObject>> entry : extensions.entrySet()) {
            // Namespaces with no registered handler are skipped; their entries reach a handler
            // later only through the replay in registerExtensionHandler.
            List<IExtensionHandler> list = handlers.get(entry.getKey());
            if (list != null) {
                for (IExtensionHandler handler : list) {
                    handler.onExtensionsLoaded(entry.getValue());
                }
            }
        }
    }
}
