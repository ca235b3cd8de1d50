/*
 * Receives cache lifecycle callbacks from the experiment platform client, logs each one through a
 * replaceable logging delegate, and tracks whether the client counts as online. A successful
 * initialization sets the online flag, a failed refresh clears it, and a successful refresh leaves
 * it unchanged. Both initialization callbacks also publish a metric event before logging. The flag
 * is read and written only inside blocks locked on this singleton, so callbacks and callers on
 * other threads see one consistent value.
 */
package com.intuit.intuitappshelllib.ixp

import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils
import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener
import com.intuit.intuitappshelllib.MetricUtils
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate

object DefaultCacheStateChangeListener : CacheStateChangeListener {
    override fun onCacheInitializationFailure(ex: Exception?) {
        val event = BaseMetricUtils.createEvent(
            "IXPABTestFailedToInitialize",
            "AppShellIXPABTestInstrumentation"
        )
        MetricUtils.endPerformanceTimerWithPublishAndLog(event)
        loggingDelegate.log(
            LogLevelType.error,
            "$TAG:Initialization of caches failed! Error:${ex?.message}",
            emptyMap()
        )
    }


    override fun onCacheRefresh() {
        loggingDelegate.log(
            LogLevelType.info,
            "Refresh of caches succeeded!",
            emptyMap()
        )
    }

    override fun onCacheRefreshFailure(ex: Exception?) {
        synchronized(this) {
            // Once cleared here, the flag returns to true only through onCacheInitialize or
            // setClientOnline.
            clientOnline = false
        }
        loggingDelegate.log(
            LogLevelType.error,
            "Refresh of caches failed! Error:${ex?.message}",
            emptyMap()
        )
    }

    const val TAG = "DefaultCacheStateChangeListener"
    /**
     * This property is public and mutable so callers can swap the log sink, and each callback
     * reads it at call time.
     */
    var loggingDelegate: ILoggingDelegate = DefaultLoggingDelegate()
    private var clientOnline = false

    val isClientOnline: Boolean
        get() {
            synchronized(this) {
                return clientOnline
            }
        }

    fun setClientOnline(isOnline: Boolean) {
        synchronized(this) {
            clientOnline = isOnline
        }
    }


    override fun onCacheInitialize() {
        val event = BaseMetricUtils.createEvent(
            "IXPABTestInitialize",
            "AppShellIXPABTestInstrumentation"
        )
        MetricUtils.endPerformanceTimerWithPublishAndLog(event)
        synchronized(this) {
            clientOnline = true
        }
        loggingDelegate.log(
            LogLevelType.info,
            "Initialization of caches succeeded!",
            emptyMap()
        )
    }
}
