/*
 * Pairs a namespace with an action name that a delegate handles.
 */
package com.intuit.intuitappshelllib.extensionaction

class ActionsHandled(val nameSpace : String, var action: String)
