package com.intuit.intuitappshelllib.analytics

import com.intuit.appshellwidgetinterface.Analytics.ECS
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.util.Utils
import timber.log.Timber

class ECSFilter : IAnalyticsFilter {

    override fun evaluateEvent(analyticsData: AnalyticsData): AnalyticsData? {

        val eventName = analyticsData.eventName
        val eventData = analyticsData.eventData
        val context = analyticsData.context

        // define the baseline ECS map that we want attached to all events
        val ecsMap = mutableMapOf<String, Any>()

        var contextDelegate: IContextDelegate? = null
        // If the delegate cannot be fetched, the defaults below are used.
        try {
            contextDelegate = AppShell.getInstance().appSandbox.contextDelegate
        } catch (e: Exception) {
            Timber.tag(TAG).i("Error trying to fetch ContextDelegate from AppShell: %s", e.message)
        }

        // add values to the (base) ECS map:
        AnalyticsUtils.safePut(ecsMap, ECS.Field.ivid.value, Utils.getDeviceId())
        AnalyticsUtils.safePut(ecsMap, ECS.Field.eventSenderPurpose.value, ECS.Purpose.prod.name)
        AnalyticsUtils.safePut(ecsMap, "widgetId", ECS.NoValueProvided)
        AnalyticsUtils.safePut(ecsMap, "widgetVersion", ECS.NoValueProvided)

        // these will be overridden with meaningful values if the attempt to get "additional context" succeeds further down
        AnalyticsUtils.safePut(ecsMap, ECS.Field.org.value, ECS.NoValueProvided)
        AnalyticsUtils.safePut(ecsMap, ECS.Field.scope.value, ECS.NoValueProvided)
        AnalyticsUtils.safePut(ecsMap, ECS.Field.purpose.value, ECS.NoValueProvided)

        // Now try to add values from the Context Delegate (if available), overriding the
        // previously defined default values.
        contextDelegate?.let { delegate ->
            delegate.widgetInfo?.let { widgetInfo ->
                AnalyticsUtils.safePut(ecsMap, "widgetId", widgetInfo.widgetId)
                AnalyticsUtils.safePut(ecsMap, "widgetVersion", widgetInfo.widgetVersion)
            }
            // Only values written before the merge below reach eventData. A key missing from the
            // fetched map is stored as NoValueProvided.
            delegate.getAdditionalContextInfo(object: ICompletionCallback<Map<String, Any>> {
                override fun onSuccess(fetchedAdditionalContext: Map<String, Any>?) {
                    AnalyticsUtils.safePut(ecsMap, ECS.Field.org.value, fetchedAdditionalContext?.get(ECS.Field.org.value))
                    AnalyticsUtils.safePut(ecsMap, ECS.Field.scope.value, fetchedAdditionalContext?.get(ECS.Field.scope.value))
                    AnalyticsUtils.safePut(ecsMap, ECS.Field.purpose.value, fetchedAdditionalContext?.get(ECS.Field.purpose.value))
                }
                override fun onFailure(appError: AppShellError) {
                    Timber.tag(TAG).i("Failure attempting to get Additional Context Info from ContextDelegate: %s", appError.toString())
                }
            })
        }

        // ecsMap now holds a value for every ECS attribute, whether from the ContextDelegate or a
        // default value. Add those that are missing or unset in the given eventData; values already
        // set in eventData are kept.
        val filteredEventData: AnalyticsData
        if (eventData != null) {
            for (key in ecsMap.keys) {
                // eventData is updated in place. Keys that are absent, null or NoValueProvided are
                // filled; all other keys are kept.
                if (eventData[key] == null || eventData[key] == ECS.NoValueProvided) {
                    AnalyticsUtils.safePut(eventData, key, ecsMap[key])
                }
            }
            filteredEventData = AnalyticsData(eventName = eventName, eventData = eventData, context = context)
        } else {
            // without eventData, the ECS map itself becomes the event data; context is passed as is
            filteredEventData = AnalyticsData(eventName = eventName, eventData = ecsMap, context = context)
        }

        return filteredEventData
    }

    companion object {
        internal val TAG = ECSFilter::class.java.simpleName
    }
}
