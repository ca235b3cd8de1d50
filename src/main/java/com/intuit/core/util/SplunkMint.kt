package com.intuit.core.util

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.splunk.mint.Mint
import com.splunk.mint.MintLogLevel
import timber.log.Timber

/**
 * This is a wrapper class for the Splunk-Mint library. Callers log through this class
 * instead of calling MINT directly.
 */
object SplunkMint {

    private const val MILEAGE = "MileageTracking="
    private const val EMAIL = "EMAIL"
    /**
     * Extras sent with every event. Entries put here are never removed, so they go with all later
     * events.
     */
    private val splunkMintExtraDataMap = HashMap<String, Any?>()

    private fun extraDataSnapshot(): HashMap<String, Any?> =
        synchronized(splunkMintExtraDataMap) { HashMap(splunkMintExtraDataMap) }

    interface UserDataCallback {
        fun getSplunkMintUrl(): String
        fun getSplunkMintApiKey(): String
        // The default empty string makes initSplunk skip setting an environment.
        fun getApplicationEnvironment(): String? {
            return ""
        }
        fun getUserIdData(): String
    }

    /**
     * Configures and starts the Splunk Mint session using the values from userDataCallback.
     */
    @JvmStatic
    fun initSplunk(app: Application, userDataCallback: UserDataCallback) {
        if (userDataCallback.getApplicationEnvironment().isNullOrEmpty().not()) {
            Mint.setApplicationEnvironment(userDataCallback.getApplicationEnvironment())
        }
        // Network, crash and memory-pressure monitoring are turned off and flushing is limited to
        // Wi-Fi, all before the session starts.
        Mint.disableNetworkMonitoring()
        Mint.disableCrashMonitoring()
        Mint.disableMemoryPressureMonitoring()
        Mint.setFlushOnlyOverWiFi(true)
        Mint.initAndStartSessionHEC(
            app,
            userDataCallback.getSplunkMintUrl(),
            userDataCallback.getSplunkMintApiKey()
        )
        // pass in user information from user data callback
        Mint.setUserIdentifier(userDataCallback.getUserIdData())
    }

    /**
     * This function allows additional user specific information to be added to the splunk logger.
     * Call this function from your most top level activity and override onResume.
     *
     * @param userId - UniqueID usually from an email or other user id source.
     * @param email - an email address to add to splunk logs
     */
    @JvmStatic
    fun addUserSpecificDataToSplunkMint(userId: String, email: String) {
        Mint.setUserIdentifier(userId)
        // The email stays in the shared extras for every later event.
        synchronized(splunkMintExtraDataMap) { splunkMintExtraDataMap[EMAIL] = email }
    }

    /**
     * This function allows additional user specific information to be added to the splunk logger.
     * Call this function from your most top level activity and override onResume.
     *
     * @param realmId the user's realmId
     */
    fun addUserSpecificDataToSplunkMint(realmId: String) {
        // Replaces only the identifier; any stored EMAIL extra is kept. Without @JvmStatic, Java
        // callers reach this through INSTANCE.
        Mint.setUserIdentifier(realmId)
    }

    /**
     * Logs a Splunk info event, which is also logged as an info message through Timber
     *
     * @param event - the message to log
     */
    @JvmStatic
    fun logInfoEvent(event: String) {
        Timber.i(event)
        Mint.logEvent(event, MintLogLevel.Info, extraDataSnapshot())
    }

    /**
     * Logs a Splunk error event
     *
     * @param tag - a tag to group error events together
     */
    @JvmStatic
    fun logErrorEvent(tag: String, apiCall: String = "", throwable: Throwable) {
        // tag "Sync", apiCall "getTrips" and message "timeout" give "Sync exception in getTrips.
        // Exception Message: timeout". A null message prints as "null".
        Mint.logEvent(tag + " exception in " + apiCall + ". Exception Message: "
                + throwable.message, MintLogLevel.Error, extraDataSnapshot())
    }


    /**
     * Logs a Splunk info event with location coordinates removed, and logs the raw event
     * as an info message through Timber.
     *
     * Use this method if there is a chance the event may contain sensitive information.
     *
     * @param event - the message to log
     */
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logInfoEvent(event: String, extraData: Map<String, String>)"
    )
    /**
     * Timber gets the raw event; only the copy sent to Mint is scrubbed.
     */
    private fun logInfoWithoutPotentialPIIDataEvent(event: String) {
        Timber.i(event)
        Mint.logEvent(scrubPIIData(event), MintLogLevel.Info, extraDataSnapshot())
    }

    /**
     * Logs a Splunk exception
     *
     * @param ex
     */
    @Suppress("unused")
    @JvmStatic
    fun logException(ex: Exception) {
        Mint.logException(extraDataSnapshot(), ex)
    }

    /**
     * Logs a message as a Splunk exception
     *
     * @param exceptionMessage
     */
    @JvmStatic
    fun logException(exceptionMessage: String) {
        // The wrapping Exception carries a stack trace from this method, not from the caller.
        logException(Exception(exceptionMessage))
    }

    /**
     * Logs a message as a Splunk exception after removing location coordinates
     *
     * @param exceptionMessage
     */
    @Suppress("unused")
    @JvmStatic
    fun logExceptionWithoutPIIData(exceptionMessage: String) {
        logException(Exception(scrubPIIData(exceptionMessage)))
    }

    /**
     * Replaces "latitude, longitude" pairs in the text with a placeholder.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun scrubPIIData(piiData: String): String {
        // Matches two signed decimals separated by a comma and exactly one space, so "at 37.42,
        // -122.08" becomes "at [Location Removed]". Integers, or pairs without that single space,
        // are left as they are.
        val regex = Regex("(-?\\d+\\.\\d+), (-?\\d+\\.\\d+)")
        return piiData.replace(regex,  "[Location Removed]")
    }

    /**
     * Logs a mileage specific Splunk event with a provided tag
     *
     * @param tag
     * @param event
     */
    @Suppress("unused")
    @JvmStatic
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logInfoEvent(event: String, extraData: Map<String, String>)"
    )
    fun logMileageInfoEvent(tag: String, event: String) {
        // MILEAGE already ends in '=', so tag "Trip" and event "started" send
        // "MileageTracking=:Trip started".
        Timber.tag(MILEAGE + ":" + tag).i(event)
        logInfoEvent(MILEAGE + ":" + tag + " $event")
    }

    /**
     * Logs a mileage specific Splunk event
     *
     * @param event
     */
    @Suppress("unused")
    @JvmStatic
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logInfoEvent(event: String, extraData: Map<String, String>)"
    )
    fun logMileageInfoEvent(event: String) {
        Timber.tag(MILEAGE).i(event)
        // The event "started" is sent as "MileageTracking= started".
        logInfoEvent("$MILEAGE $event")
    }

    /**
     * Logs a mileage specific event through Timber only
     *
     * @param event
     */
    @Suppress("unused")
    @JvmStatic
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logDebugEvent(event: String, extraData: Map<String, String>)"
    )
    fun logMileageDebugEvent(event: String) {
        // This goes to Timber only, at info level; nothing is sent to Mint.
        Timber.tag(MILEAGE).i(event)
    }

    /**
     * Logs a mileage specific Splunk event with a provided tag.
     *
     * Use this method if there is a chance the event may contain sensitive information.
     *
     * @param tag
     * @param event
     */
    @Suppress("unused")
    @JvmStatic
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logInfoEvent(event: String, extraData: Map<String, String>)"
    )
    fun logMileageInfoEventWithoutPIIData(tag: String, event: String) {
        Timber.tag(MILEAGE + ":" + tag).i(event)
        // Timber above gets the raw event; Mint gets the scrubbed text.
        logInfoWithoutPotentialPIIDataEvent("$MILEAGE:$tag $event")
    }

    /**
     * Logs a mileage specific Splunk event.
     *
     * Use this method if there is a chance the event may contain sensitive information.
     *
     * @param event
     */
    @Suppress("unused")
    @JvmStatic
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "Replace with logInfoEvent(event: String, extraData: Map<String, String>)"
    )
    fun logMileageInfoEventWithoutPIIData(event: String) {
        Timber.tag(MILEAGE).i(event)
        logInfoWithoutPotentialPIIDataEvent("$MILEAGE $event")
    }

    /**
     * Generic method to log with Splunk for the provided log level
     *
     * @param event
     * @param mintLogLevel
     */
    private fun logEvent(event: String, mintLogLevel: MintLogLevel, extraData: HashMap<String, Any?>) {
        Mint.logEvent(event, mintLogLevel, extraData)
    }

    /**
     * logInfoEvent() with extra data packaged in a Map
     * @param event the event to log to Splunk Mint
     * @param extraData the extra data to log to Splunk Mint
     */
    @JvmStatic
    fun logInfoEvent(event: String, extraData: Map<String, String>) {
        // These keys go with this event only, on top of a copy of the shared extras; an EMAIL key
        // here replaces the stored email for this event alone.
        logEvent(event, MintLogLevel.Info, extraDataSnapshot().apply { putAll(extraData) })
    }

    /**
     * logErrorEvent() with extra data packaged in a Map
     * @param event the event to log to Splunk Mint
     * @param extraData the extra data to log to Splunk Mint
     */
    @JvmStatic
    fun logErrorEvent(event: String, extraData: Map<String, String>) {
        // As in logInfoEvent, these extras go with this event only.
        logEvent(event, MintLogLevel.Error, extraDataSnapshot().apply { putAll(extraData) })
    }


    /**
     * logDebugEvent() with extra data packaged in a Map
     * @param event the event to log to Splunk Mint
     * @param extraData the extra data to log to Splunk Mint
     */
    @JvmStatic
    fun logDebugEvent(event: String, extraData: Map<String, String>) {
        // As in logInfoEvent, these extras go with this event only.
        logEvent(event, MintLogLevel.Debug, extraDataSnapshot().apply { putAll(extraData) })
    }

    /**
     * logWarnEvent() with extra data packaged in a Map
     * @param event the event to log to Splunk Mint
     * @param extraData the extra data to log to Splunk Mint
     */
    @JvmStatic
    fun logWarnEvent(event: String, extraData: Map<String, String>) {
        // As in logInfoEvent, these extras go with this event only.
        logEvent(event, MintLogLevel.Warning, extraDataSnapshot().apply { putAll(extraData) })
    }
}
