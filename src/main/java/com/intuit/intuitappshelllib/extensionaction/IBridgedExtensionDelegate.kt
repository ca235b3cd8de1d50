/*
 * Contract for handlers of bridged actions: a delegate declares the namespaced actions it serves,
 * then receives matching requests with context.
 */
package com.intuit.intuitappshelllib.extensionaction

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback

public interface IBridgedExtensionDelegate {
    fun actionNamesHandled(): List<ActionsHandled>
    /**
     * Results are delivered through the callback rather than returned.
     */
    fun handleBridgedAction(bridgedAction: BridgedAction,
                            context: Map<String, @JvmSuppressWildcards Any>,
                            callback: ICompletionCallback<Any>)
}
