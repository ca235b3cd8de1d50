package com.intuit.intuitappshelllib.eventBase

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.intuitappshelllib.util.ErrorHandler

/**
 * Used until the host sets its own: an expired subscription is broadcast to the app as a shell
 * error (ErrorHandler.ERROR_INTENT_FILTER).
 */
class DefaultErrorDelegate : AbstractErrorDelegate() {
    override fun subscriptionExpired(appShellError: AppShellError) {
        ErrorHandler.notify(appShellError, ConfigManager.getInstance().appContext)
    }
}
