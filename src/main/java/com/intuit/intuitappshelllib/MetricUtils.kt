package com.intuit.intuitappshelllib

import android.content.Context
import android.net.ConnectivityManager
import com.intuit.appshellwidgetinterface.sandbox.ISandbox
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.intuitappshelllib.Enum.Feature
import com.intuit.intuitappshelllib.WebApp.IWebConfig
import com.intuit.intuitappshelllib.WebApp.WebAppConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.hydration.HydrationConfig
import com.intuit.intuitappshelllib.hydration.WebSessionConfig
import com.intuit.intuitappshelllib.hydration.WebShellConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * Utility layer for shell specific performance and logging metric capture.
 *
 * All public entry points short circuit when SHELL_INTERNAL_TIMING is disabled. Metric metadata
 * services (for example [endPerformanceTimer]) enrich events with context like network
 * information, then forward the payload to the relevant providers.
 */
object MetricUtils {

    /**
     * Subtype values matched in getNetworkClass for the 4G and 5G labels, alongside the literal
     * subtypes.
     */
    private const val NETWORK_TYPE_4G = 19
    private const val NETWORK_TYPE_5G = 20

    /**
     * Captured once at object initialization from BaseMetricUtils; it holds the same map
     * reference, not a copy.
     */
    internal val startTimerHashMap: ConcurrentHashMap<String, Long> = BaseMetricUtils.startTimerHashMap

    /**
     * Starts tracking a performance event if shell internal timing is enabled.
     *
     * @param eventName Name of the event to begin timing.
     */
    fun startPerformanceTimer(eventName: String) {
        // Start and end check the same flag, so while it is off no timer is started or ended.
        if (!isShellInternalTimingEnabled()) return
        BaseMetricUtils.startPerformanceTimer(eventName)
    }

    /**
     * Ends a performance event and publishes the elapsed time to the performance and logging
     * providers.
     *
     * @param eventName Label of the timed event to close.
     * @param info Optional metadata entries attached to the metric payload.
     * @param sandbox Sandbox used to publish the elapsed duration.
     */
    @JvmOverloads
    fun endPerformanceTimerWithPublishAndLog(
        eventName: String,
        info: MutableMap<String, String>? = mutableMapOf(),
        sandbox: ISandbox? = AppShell.getInstance().mobileSandbox,
    ) {

        if (!isShellInternalTimingEnabled()) return
        endPerformanceTimer(
            eventName, info, sandbox,
            listOf(
                BaseMetricUtils.Provider.PERFORMANCE, BaseMetricUtils.Provider.LOGGING
            )
        )
    }

    /**
     * Ends the specified performance event and records elapsed time.
     *
     * Adds a NetworkType entry before delegating to [BaseMetricUtils].
     *
     * @param eventName Label of the event to finish.
     * @param info Optional metadata entries attached to the metric payload.
     * @param sandbox Sandbox consuming the recorded duration; the mobile sandbox when null.
     * @param providers Destinations that should receive the metric data.
     */
    @JvmOverloads
    fun endPerformanceTimer(
        eventName: String,
        info: MutableMap<String, String>? = mutableMapOf(),
        sandbox: ISandbox? = AppShell.getInstance().mobileSandbox,
        providers: List<BaseMetricUtils.Provider> = listOf(BaseMetricUtils.Provider.LOGGING)
    ) {
        if (!isShellInternalTimingEnabled()) return
        // A null map is replaced by a fresh one; a non-null map is the caller's own and is changed
        // in place.
        val infoLocal = info ?: mutableMapOf()
        // Overwrites any NetworkType the caller supplied; a null appContext yields "Unknown".
        infoLocal["NetworkType"] = getNetworkType(ConfigManager.getInstance().appContext)
        // A null sandbox, including an explicit null passed from Java, falls back to the mobile
        // sandbox.
        BaseMetricUtils.endPerformanceTimer(
            eventName,
            infoLocal as MutableMap<String?, String?>,
            sandbox ?: AppShell.getInstance().mobileSandbox,
            providers
        )
    }

    /**
     * Extracts readable web configuration and hydration strategy names from a [WebSessionConfig].
     *
     * @param webSessionConfig Web session configuration to inspect.
     * @return Dictionary keyed by descriptive labels; empty when timing is disabled.
     */
    fun getWebConfigAndHydrationNames(webSessionConfig: WebSessionConfig?): Map<String, String?> {
        if (!isShellInternalTimingEnabled()) return hashMapOf()
        val webConfig = webSessionConfig?.webConfig
        val hydrationConfig = webSessionConfig?.hydrationConfig
        return getWebConfigAndHydrationNames(webConfig, hydrationConfig)
    }

    /**
     * Returns a map describing the web configuration and hydration strategy.
     *
     * @param webConfig Active web configuration object.
     * @param hydrationConfig Hydration settings associated with the config.
     * @return Key/value pairs describing the configuration; empty when timing is disabled.
     */
    fun getWebConfigAndHydrationNames(
        webConfig: IWebConfig?,
        hydrationConfig: HydrationConfig?
    ): Map<String, String?> {
        val result = hashMapOf<String, String?>()
        // Disabled timing returns the empty map, never null.
        if (!isShellInternalTimingEnabled()) return result
        webConfig?.let {
            val webType = when (it) {
                is WebShellConfig -> it.webShellType.name
                is WebAppConfig -> it.webAppName
                else -> null
            }
            // An IWebConfig of neither type still adds the WebShell key with a null value, so the
            // key being present does not mean a name exists.
            result["WebShell"] = webType
        }
        // Hydration is left out entirely when either the config or its strategy is null, unlike
        // WebShell.
        hydrationConfig?.hydrationStrategy?.let {
            result["Hydration"] = it.name
        }
        return result
    }

    /**
     * Besides a class name, this returns "Unknown" without a context and "NotConnected" when no
     * network is active or connected.
     */
    private fun getNetworkType(context: Context?): String {
        if (context == null) {
            return "Unknown"
        } else {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return if (networkInfo != null && networkInfo.isConnected) {
                getNetworkClass(networkInfo.type, networkInfo.subtype)
            } else "NotConnected"
        }
    }

    private fun isShellInternalTimingEnabled() =
        AppShell.getFeatureFlag().isEnabled(Feature.SHELL_INTERNAL_TIMING)

    internal fun getNetworkClass(networkType: Int, subtype: Int): String {
        // Wi-Fi is labeled without looking at the subtype.
        return if (networkType == ConnectivityManager.TYPE_WIFI) {
            "Wifi"
        } else {
            // Any type other than Wi-Fi or mobile, for example Ethernet, yields "Unknown".
            if (networkType != ConnectivityManager.TYPE_MOBILE) {
                return "Unknown"
            }

            // Each subtype appears in one branch only; for example subtype 13 gives "4G", subtype
            // 3 gives "3G", and 0 falls to "Unknown".
            when (subtype) {
                1, 2, 4, 7, 11, 16 -> "2G"
                13, 18, NETWORK_TYPE_4G -> "4G"
                3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> "3G"
                NETWORK_TYPE_5G -> "5G"
                else -> "Unknown"
            }
        }
    }
}
