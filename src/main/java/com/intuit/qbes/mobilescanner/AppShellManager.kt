/*
 * Builds the app shell configuration from the app's name, offering id, environment and default
 * locale. It then initializes the shell with a sandbox carrying an analytics filter, the default
 * analytics delegate and a context delegate. Segment analytics is set up only after the shell
 * initializes, and it reads the application stored in the first step, so that order must hold. Any
 * exception during setup is reported to the APM logger instead of propagating, which can leave
 * later steps unrun.
 */
package com.intuit.qbes.mobilescanner

import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShell
import com.intuit.intuitappshelllib.Interface.IAnalyticsRequestBuilder
import com.intuit.intuitappshelllib.Interface.IAnalyticsResponseBuilder
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate
import com.intuit.qbes.mobilescanner.analytics.AnalyticsFilter
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.analytics.ContextDelegate
import com.intuit.qbes.mobilescanner.logging.APMLogger
import com.intuit.qbes.mobilescanner.networking.AppController
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants
import com.segment.analytics.Analytics
import java.util.Locale

object AppShellManager {

    /**
     * Assigned only by initializeAppShell; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var application: AppController

    /**
     * AppShell framework initialization
     */
    fun initializeAppShell(app: AppController) {
        try {
            application = app
            val appConfig = AppConfig(
                    application.applicationContext.getString(R.string.app_name),
                    "3.0.1.0",
                    DocServiceConstants.attachmentOfferingId,
                    "YOUR_APP_SECRET",
                    BuildConfig.ANALYTICS_ENV,
                    application.applicationContext
            )
            appConfig.locale = Locale.getDefault()
            appConfig.application = application
            val appSandbox = AppSandbox()
            // The filter and delegates are placed before initialize so the shell is handed a fully
            // configured sandbox.
            setupAnalyticsDelegate(appSandbox)
            appSandbox.contextDelegate = ContextDelegate(appConfig)
            //Shell initialize
            AppShell.getInstance().initialize(appConfig, appSandbox)
            initializeAnalyticsDelegate()
        } catch(e:Exception) {
            APMLogger.getInstance().reportException(null, e)
        }
    }

    /**
     * AppShell analytics initialization
     */
    private fun setupAnalyticsDelegate(appSandbox: AppSandbox) {
        AppShell.getInstance().addAnalyticsFilter(AnalyticsFilter())
        appSandbox.analyticsDelegate = DefaultAnalyticsDelegate
    }

    /**
     * Analytics initialization
     */
    private fun initializeAnalyticsDelegate() {
        AnalyticsUtil.Initialize(application.applicationContext)
        // Every Segment client built through this callback is set to DEBUG logging and then passed
        // back to the response builder to finish.
        DefaultAnalyticsDelegate.initSegment(AnalyticsManager.ANALYTICS_WRITE_KEY, BuildConfig.ANALYTICS_ENV, AnalyticsManager.ANALYTICS_TOPIC, object : IAnalyticsRequestBuilder {
            override fun onComplete(analyticsBuilder: Analytics.Builder, analyticsResponseBuilder: IAnalyticsResponseBuilder) {
                analyticsBuilder.logLevel(Analytics.LogLevel.DEBUG)
                analyticsResponseBuilder.onComplete(analyticsBuilder)
            }
        })
    }

    /**
     * Constants read by initializeAnalyticsDelegate when configuring Segment.
     */
    object AnalyticsManager {
        const val ANALYTICS_TOPIC = "sbseg-qbdt-clickstream"
        const val ANALYTICS_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY"
    }
}
