/*
 * Delegate hook that receives an AppShellError when a subscription expires.
 */
package com.intuit.appshellwidgetinterface.sandbox

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError

interface IErrorDelegate : IDelegate {
    fun subscriptionExpired(appShellError: AppShellError)
}
