/*
 * Fills in shared analytics context fields for an event and returns a new AnalyticsData carrying
 * them. evaluateEvent seeds a map with placeholder org, scope and purpose values plus the Android
 * platform. It then adds the widget id and version from the app sandbox's context delegate, and
 * lets the delegate's additional context info overwrite the three placeholders. Finally the map is
 * merged into the event's own context, or it becomes the context when the event has none.
 */
package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.AppShell

import timber.log.Timber

class ShellFilter : IAnalyticsFilter {

    companion object {
        private val TAG = ShellFilter::class.java.simpleName
    }

    override fun evaluateEvent(analyticsData: AnalyticsData): AnalyticsData? {
        val eventName = analyticsData.eventName
        val eventData = analyticsData.eventData
        val context = analyticsData.context

        // Start with default values for known ECS properties. These will be replaced by context delegate data if present.
        val analyticsMap = mutableMapOf<String, Any>(
                ECS.Field.org.value to ECS.NoValueProvided,
                ECS.Field.scope.value to ECS.NoValueProvided,
                ECS.Field.purpose.value to ECS.NoValueProvided,
        ECS.Field.platform.value to ECS.Platform.android)

        // Gather data from the context delegate
        var contextDelegate: IContextDelegate? = null
        try {
            // Any exception while reaching the sandbox leaves the delegate null, so only the
            // seeded defaults are applied.
            contextDelegate = AppShell.getInstance().appSandbox.contextDelegate
        } catch (ex: Exception) {
            Timber.tag(TAG)
                .i("Error in ShellFilter trying to fetch ContextDelegate from AppShell: %s", ex.message)
        }

        contextDelegate?.let {
            // Widget Info
            it.widgetInfo?.let {
                AnalyticsUtils.safePut(analyticsMap, "widgetId", it.widgetId)
                AnalyticsUtils.safePut(analyticsMap, "widgetVersion", it.widgetVersion)
            }

            // Additional Context Info
            it.getAdditionalContextInfo(object : ICompletionCallback<Map<String?, Any?>?> {
                // This writes into analyticsMap, which the merge below reads, so these values
                // count only if the delegate calls back before evaluateEvent reaches that merge.
                override fun onSuccess(result: Map<String?, Any?>?) {
                    AnalyticsUtils.safePut(analyticsMap, ECS.Field.org.value, result?.get(ECS.Field.org.value))
                    AnalyticsUtils.safePut(analyticsMap, ECS.Field.scope.value, result?.get(ECS.Field.scope.value))
                    AnalyticsUtils.safePut(analyticsMap, ECS.Field.purpose.value, result?.get(ECS.Field.purpose.value))
                }

                override fun onFailure(error: AppShellError) {
                    Timber.tag(TAG)
                        .i("Failure attempting to get Additional Context Info from ContextDelegate: %s", error.toString())
                }
            })
        }

        return if (context != null) {
            // Only set the default values where the context lacks them or the event marks them as not provided
            for (key in analyticsMap.keys) {
                // A key is written when the context lacks it or the event data flags it as
                // NoValueProvided. For example, a context org of "a" with an event data org of
                // NoValueProvided is replaced by the map's org.
                if (context[key] == null || eventData?.get(key) == ECS.NoValueProvided) {
                    AnalyticsUtils.safePut(context, key, analyticsMap[key])
                }
            }
            AnalyticsData(eventName, eventData, context)
        } else {
            AnalyticsData(eventName, eventData, analyticsMap)
        }
    }
}
