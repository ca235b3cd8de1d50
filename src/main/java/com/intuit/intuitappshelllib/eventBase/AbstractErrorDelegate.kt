/*
 * Abstract error delegate whose subclasses must handle subscriptionExpired, which receives the
 * AppShellError describing an expired subscription.
 */
package com.intuit.intuitappshelllib.eventBase

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.sandbox.BaseDelegate
import com.intuit.appshellwidgetinterface.sandbox.IErrorDelegate

abstract class AbstractErrorDelegate : BaseDelegate<AbstractErrorDelegate>(),
    IErrorDelegate {
    abstract override fun subscriptionExpired(appShellError: AppShellError)
}
