/*
 * Sends host-app analytics events to Segment and routes every upload through an event bus proxy
 * URL. initSegment must run first: it loads the context and app name from ConfigManager, registers
 * the ECS and shell filters, and hands a Segment builder to the caller, whose onComplete installs
 * the global Analytics instance. Every trackEvent overload leads into the three-argument form.
 * That form passes the event through the AppShell filter manager, then picks a screen, identify,
 * alias, group or track call from the event's "type" entry.
 */
package com.intuit.intuitappshelllib.eventBase

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.intuit.appshellwidgetinterface.Analytics.SegmentType
import com.intuit.appshellwidgetinterface.Analytics.StandardEvent
import com.intuit.appshellwidgetinterface.sandbox.AbstractAnalyticsDelegate
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.Interface.IAnalyticsRequestBuilder
import com.intuit.intuitappshelllib.Interface.IAnalyticsResponseBuilder
import com.intuit.intuitappshelllib.Logger
import com.intuit.intuitappshelllib.analytics.ECSFilter
import com.intuit.intuitappshelllib.analytics.ShellFilter
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.intuitappshelllib.exceptions.SegmentAnalyticsInitializationException
import com.segment.analytics.Analytics
import com.segment.analytics.ConnectionFactory
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import timber.log.Timber
import java.net.HttpURLConnection

object DefaultAnalyticsDelegate : AbstractAnalyticsDelegate() {
    private const val TAG = "DefAnalyticsDelegate"
    internal lateinit var delegateContext: Context
    internal lateinit var hostAppName: String

    /**
     * Setting for the upload host: when this system property is set (e.g. "http://127.0.0.1:8080"),
     * it replaces the scheme and host of the event bus URL; the tests point it at a local collector.
     */
    const val EVENT_BUS_HOST_PROPERTY = "analytics.eventbus.host"

    fun getEventBusProxyURL(environment: EnvironmentType, customTopic: String?): String {
        var eventBusProxyURL: String =
            when (environment) {
                EnvironmentType.PROD -> {
                    "https://eventbus-ENV.analytics.example/v2/segment/TOPIC/batch"
                        .replace("-ENV", "")
                }
                else -> {
                    "https://eventbus-ENV.analytics.example/v2/segment/TOPIC/batch"
                        .replace("ENV", "e2e")
                }
            }

        eventBusProxyURL = if (customTopic.isNullOrEmpty()) {
            eventBusProxyURL.replace("/segment/TOPIC", "")
        } else {
            eventBusProxyURL.replace("TOPIC", customTopic)
        }
        System.getProperty(EVENT_BUS_HOST_PROPERTY)?.let { eventBusProxyURL = eventBusProxyURL.replaceBefore("/v2/", it) }

        return eventBusProxyURL
    }

    fun initSegment(
        writeKey: String,
        environment: EnvironmentType,
        customTopic: String? = "",
        callback: IAnalyticsRequestBuilder) {

        // Must come before the builder below, which reads delegateContext; trackEvent also refuses
        // to send until both fields are set.
        initContextAndHostAppName()
        AppShell.getInstance().analyticsFilterManager.addFilter(ECSFilter())
        AppShell.getInstance().analyticsFilterManager.addFilter(ShellFilter())

        // pass the parameter to eventbus interceptor
        val builder = Analytics.Builder(delegateContext, writeKey)
            .trackApplicationLifecycleEvents() // Enable this to record certain application events automatically!
            .recordScreenViews() // Enable this to record screen views automatically!
            .connectionFactory(object : ConnectionFactory() {
                // The URL Segment asks for is ignored, and each connection opens against the proxy
                // URL. That URL is recomputed on each call, so a changed host property takes
                // effect on the next upload.
                override fun openConnection(url: String): HttpURLConnection {
                    return super.openConnection(
                        getEventBusProxyURL(
                            environment,
                            customTopic))
                }
            })

        // The caller may adjust the builder, and the singleton is installed only if it invokes the
        // supplied response callback.
        callback.onComplete(builder, object: IAnalyticsResponseBuilder {
            override fun onComplete(analyticsBuilder: Analytics.Builder) {
                Analytics.setSingletonInstance(analyticsBuilder.build())
            }
        })
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun initContextAndHostAppName() {
        // Fills the two lateinit fields that trackEvent checks before sending.
        delegateContext = ConfigManager.getInstance().appContext
        hostAppName = ConfigManager.getInstance().appName
    }

    @SuppressLint("LongLogTag")
    override fun trackEvent(
        eventName: String,
        eventData: Map<String, Any>?,
        context: Map<String, Any>?
    ) {

        try {
            // Null or empty event data is only logged, and nothing reaches Segment.
            if (eventData != null && eventData.isNotEmpty()) {
                Logger.logDebug(
                    TAG,
                    eventName + eventData.toString()
                )

                // This throw is caught below, so an uninitialised delegate drops the event with a
                // logged error instead of crashing.
                if (!DefaultAnalyticsDelegate::delegateContext.isInitialized || !DefaultAnalyticsDelegate::hostAppName.isInitialized)
                    throw SegmentAnalyticsInitializationException("Get Assignment failed. Cache is not initialized")

                    // Filters receive a mutable copy of the data; a null result from the filter
                    // chain means no Segment call is made.
                    AppShell.getInstance().analyticsFilterManager?.
                    applyFilters(eventName, eventData.toMutableMap(), null)?.also { analyticsRequest ->

                        val segmentType: SegmentType? = eventData["type"] as? SegmentType
                        // Each entry of the "options" map becomes integration options keyed by its
                        // name.
                        val options = getOptions(eventData["options"] as? Map<String, Any>)

                        (eventData as? HashMap)?.remove("options")
                        // The "options" entry is removed above only when eventData is a HashMap,
                        // so with other map types it also ends up in the properties. Properties
                        // come from the unfiltered data, while the screen names and the track
                        // event name come from the filtered request.
                        val properties = convertToProperties(eventData)

                        when (segmentType) {
                            SegmentType.PAGE, SegmentType.SCREEN -> {
                                // scope_area is passed as the screen category and screen as its
                                // name, both taken from the filtered data.
                                Analytics.with(delegateContext).screen(
                                    analyticsRequest.eventData?.get("scope_area") as String?,
                                    analyticsRequest.eventData?.get("screen") as String?,
                                    properties,
                                    options
                                )
                            }
                            SegmentType.IDENTIFY -> {
                                // A missing pseudonym_id falls back to the literal
                                // "NoValueProvided", and the whole event map becomes the user's
                                // traits.
                                val id = (eventData["pseudonym_id"] as String?) ?: "NoValueProvided"
                                val traits = Traits()
                                traits.putAll(eventData)
                                Analytics.with(delegateContext).identify(id, traits, options)
                            }
                            SegmentType.ALIAS -> {
                                val id = (eventData["pseudonym_id"] as String?) ?: "NoValueProvided"
                                Analytics.with(delegateContext).alias(id, options)
                            }
                            SegmentType.GROUP -> {
                                // Same fallback for group_id. A null or unmatched type goes to the
                                // else branch, which tracks under the filtered event name and
                                // skips the call if that name is null.
                                val id = (eventData["group_id"] as String?) ?: "NoValueProvided"
                                val traits = Traits()
                                traits.putAll(eventData)
                                Analytics.with(delegateContext).group(id, traits, options)
                            }
                            else -> {
                                //Fallback to track
                                analyticsRequest.eventName?.also { it ->
                                    Analytics.with(delegateContext).track(
                                        it,
                                        properties,
                                        options
                                    )
                                }
                            }
                        }
                    }
            }
            else{
                Logger.logDebug(
                    TAG,
                    eventName
                )
            }

        } catch (exception: Exception) {
            // Every exception, including a failed cast of a screen or id value, is swallowed after
            // being printed and logged.
            println("Error: " + exception.fillInStackTrace())
            Timber.tag(TAG).e("Exception: " + exception.fillInStackTrace())
        }
    }

    override fun trackEvent(eventName: String, eventData: Map<String, Any>?) {
        trackEvent(eventName, eventData, null)
    }

    override fun trackEvent(eventName: String) {
        val eventData = mutableMapOf<String, Any>()
        // Seeding event_name makes the map non-empty, so the event passes the emptiness check and
        // is sent.
        eventData["event_name"] = eventName
        trackEvent(eventName, eventData)
    }

    override fun track(event: StandardEvent, context: MutableMap<String, Any>?) {
        // The StandardEvent's name and map form take the same path as a plain event.
        trackEvent(event.name, event.asMap() as MutableMap<String, Any>?, context)
    }

    private fun getOptions(optionsValues: Map<String, Any?>?): Options {
        val option = Options()
        if (optionsValues != null) {
            optionsValues.forEach {
                // A value that isn't a map is passed as null options for that integration.
                option.setIntegrationOptions(it.key, it.value as? Map<String, Any?>)
            }
        }
        return option
    }

    private fun convertToProperties(eventData: Map<String, Any?>?): Properties {
        val properties = Properties()
        if (eventData != null) {
            eventData.forEach {
                // Every entry is copied, null values included.
                properties.putValue(it.key, it.value)
            }
        }

        return properties
    }

}
