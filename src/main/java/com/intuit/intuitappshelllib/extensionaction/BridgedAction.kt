/*
 * Carries one namespaced action request with its data map.
 */
package com.intuit.intuitappshelllib.extensionaction

class BridgedAction(val nameSpace : String, var action : String, var data : Map<String, Any>)
