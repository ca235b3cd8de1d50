package com.intuit.spc.authorization.analytics

/**
 * Sends a screen's metric events (taps, loads, API results) with the screen id and offering.
 */
class MetricsContext @JvmOverloads constructor(
    private val screenId: String,
    private val offerComboName: String?,
    /** Sent with every event of the screen. */
    private val additionalAttributes: Map<MetricsAttributeName, String> = emptyMap()
) {

    @JvmOverloads
    fun broadcastTap(elementId: String?, attributes: Map<MetricsAttributeName, String> = emptyMap()) {
        val tapAttributes = attributes.toMutableMap()
        if (!elementId.isNullOrEmpty()) tapAttributes[MetricsAttributeName.UI_ELEMENT_ID] = elementId
        broadcast(EVENT_TAP, CATEGORY_INTERACTION, tapAttributes, null)
    }

    @JvmOverloads
    fun broadcastScreenLoaded(attributes: Map<MetricsAttributeName, String> = emptyMap(), extraData: Map<String, String>? = null) =
        broadcast(EVENT_SCREEN_LOADED, CATEGORY_PAGE, attributes, extraData)

    @JvmOverloads
    fun broadcastApiEvent(eventName: MetricsEventName, attributes: Map<MetricsAttributeName, String> = emptyMap()) =
        broadcast(eventName.value, CATEGORY_API, attributes, null)

    /** An error event: where it happened and the error's message. */
    @JvmOverloads
    fun broadcastError(eventName: MetricsEventName, errorDomain: String?, error: Throwable,
                       attributes: Map<MetricsAttributeName, String> = emptyMap()) {
        val errorAttributes = attributes.toMutableMap()
        errorAttributes[MetricsAttributeName.ERROR_DESCRIPTION] = error.message.toString()
        if (errorDomain != null) errorAttributes[MetricsAttributeName.ERROR_DOMAIN] = errorDomain
        broadcast(eventName.value, CATEGORY_API, errorAttributes, null)
    }

    /** An event of the app's session, such as a prompt shown while the app is unlocked. */
    @JvmOverloads
    fun broadcastAppSessionEvent(eventName: MetricsEventName, attributes: Map<MetricsAttributeName, String> = emptyMap()) =
        broadcast(eventName.value, CATEGORY_APP_SESSION, attributes, null)

    /** The user left a field: whether it holds a value and whether the system filled it in, never the text. */
    fun broadcastFieldFocusOut(elementId: String, hasValue: Boolean, wasAutoFilled: Boolean) =
        broadcast(EVENT_FIELD_FOCUS_OUT, CATEGORY_INTERACTION, mapOf(
            MetricsAttributeName.UI_ELEMENT_ID to elementId,
            MetricsAttributeName.UI_ELEMENT_VALUE to hasValue.toString(),
            MetricsAttributeName.UI_ELEMENT_AUTOFILLED to wasAutoFilled.toString()
        ), null)

    /** An error event with the server's or the flow's error code and description. */
    @JvmOverloads
    fun broadcastError(eventName: MetricsEventName, errorDomain: String?, errorCode: String, errorDescription: String?,
                       attributes: Map<MetricsAttributeName, String> = emptyMap()) {
        val errorAttributes = attributes.toMutableMap()
        errorAttributes[MetricsAttributeName.ERROR_CODE] = errorCode
        errorAttributes[MetricsAttributeName.ERROR_DESCRIPTION] = errorDescription.toString()
        if (errorDomain != null) errorAttributes[MetricsAttributeName.ERROR_DOMAIN] = errorDomain
        broadcast(eventName.value, CATEGORY_API, errorAttributes, null)
    }

    private fun broadcast(eventName: String, category: String, attributes: Map<MetricsAttributeName, String>, extraData: Map<String, String>?) {
        val eventAttributes = (additionalAttributes + attributes).toMutableMap()
        eventAttributes[MetricsAttributeName.SCREEN_ID] = screenId
        eventAttributes[MetricsAttributeName.EVENT_CATEGORY] = category
        MetricsEventBroadcaster.broadcastEvent(eventName, eventAttributes, offerComboName, extraData)
    }

    private companion object {
        const val EVENT_TAP = "tap"
        const val EVENT_SCREEN_LOADED = "screen_loaded"
        const val EVENT_FIELD_FOCUS_OUT = "field_focus_out"
        const val CATEGORY_INTERACTION = "interaction"
        const val CATEGORY_PAGE = "page"
        const val CATEGORY_API = "api"
        const val CATEGORY_APP_SESSION = "appSession"
    }
}
