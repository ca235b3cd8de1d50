/*
 * Keeps a process-wide registry of bridged-extension delegates and looks up which delegate handles
 * each namespaced action. Registering adds the delegate to an ordered list and maps each action it
 * reports to it. Unregistering reverses both steps. The list feeds the combined action listing,
 * and the map is the public lookup.
 */
package com.intuit.intuitappshelllib.extensionaction

public object BridgedExtensionActionManager {
    private val listBridgedExtensionDelegate  = ArrayList<IBridgedExtensionDelegate>()
    /**
     * Key is namespace and action joined, e.g. "nav" and "open" give "navopen"; a later
     * registration of the same key replaces the earlier delegate.
     */
    val bridgedExtensionDelegateMap = mutableMapOf<String, IBridgedExtensionDelegate>()

    fun registerBridgedExtensionDelegate(bridgedExtensionDelegate: IBridgedExtensionDelegate) {
        listBridgedExtensionDelegate.add(bridgedExtensionDelegate)
        bridgedExtensionDelegate.actionNamesHandled().forEach {
            val nameSpace = it.nameSpace
            val action = it.action
            bridgedExtensionDelegateMap[nameSpace + action] = bridgedExtensionDelegate
        }
    }

    /**
     * Assumes actionNamesHandled returns the same actions it did at registration, otherwise stale
     * keys stay mapped.
     */
    fun unregisterBridgedExtensionDelegate(bridgedExtensionDelegate: IBridgedExtensionDelegate) {
        bridgedExtensionDelegate.actionNamesHandled().forEach {
            val nameSpace = it.nameSpace
            val action = it.action
            bridgedExtensionDelegateMap.remove(nameSpace + action)
        }
        listBridgedExtensionDelegate.remove(bridgedExtensionDelegate)
    }

    /**
     * Returns actions in registration order; a delegate registered twice contributes twice.
     */
    fun getBridgedActions(): List<ActionsHandled> {
        val listActions = ArrayList<ActionsHandled>()
        listBridgedExtensionDelegate.forEach {
            listActions.addAll(it.actionNamesHandled())
        }
        return listActions
    }
}
