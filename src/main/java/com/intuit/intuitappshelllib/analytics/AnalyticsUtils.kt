/*
 * Puts a value into a map, substituting ECS.NoValueProvided for null so the key is still set.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS

object AnalyticsUtils {
    fun safePut(map: MutableMap<String, Any>, key: String, value: Any?) {
        map.put(key, value ?: ECS.NoValueProvided)
    }
}
