/*
 * Supplies the analytics shell with host app, server, realm, user and widget context. The data
 * comes from the AppConfig passed in and from shared state in DocServiceConstants and AuthManager.
 * Values are read at call time, so a company change or logout shows up on the next request. Each
 * async method calls onSuccess at once on the calling thread and never reports failure.
 */
package com.intuit.qbes.mobilescanner.analytics

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.appshellwidgetinterface.sandbox.Environment
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate
import com.intuit.intuitappshelllib.config.AppConfig
import com.intuit.intuitappshelllib.config.EnvironmentType
import com.intuit.qbes.mobilescanner.BuildConfig
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager
import com.intuit.qbes.mobilescanner.snapnstore.realm.receipts.DocServiceConstants

class ContextDelegate(private val appConfig: AppConfig) : IContextDelegate {

    override fun getHostAppInfo(): IContextDelegate.HostAppInfo {
        // appConfig.appID is passed twice, as the third and last arguments, while "release" and
        // "sku" are fixed literals.
        return IContextDelegate.HostAppInfo(appConfig.appName, appConfig.appVersion, appConfig.appID,
            appConfig.appToken, appConfig.locale, "release", "sku", appConfig.appID)
    }

    override fun getServerInfo(): IContextDelegate.ServerInfo {
        return IContextDelegate.ServerInfo(
            if (BuildConfig.ANALYTICS_ENV ==  EnvironmentType.PROD) Environment.PROD else Environment.E2E)
    }

    override fun getRealmInfo(): IContextDelegate.RealmInfo {
        // After the settings screen's logout cleanup, both values are empty strings rather than
        // null.
        return IContextDelegate.RealmInfo(DocServiceConstants.selectedCompanyName, DocServiceConstants.selectedRealmId)
    }

    override fun getRealmInfoAsync(iCompletionCallback: ICompletionCallback<IContextDelegate.RealmInfo>) {
        iCompletionCallback.onSuccess(IContextDelegate.RealmInfo(DocServiceConstants.selectedCompanyName, DocServiceConstants.selectedRealmId))
    }

    override fun getAdditionalContextInfo(iCompletionCallback: ICompletionCallback<Map<String, Any>>) {
        // Always returns an empty map, so no extra context is added.
        iCompletionCallback.onSuccess( LinkedHashMap<String, Any>() )
    }

    override fun getUserInfo(): IContextDelegate.UserInfo {
        val authorizationClient = AuthManager.getInstance().authorizationClient
        // The safe call allows for a null client, and a missing username becomes an empty string.
        val userName= authorizationClient?.username ?: ""
        return IContextDelegate.UserInfo(DocServiceConstants.userID, userName)
    }

    override fun getUserInfoAsync(callback: ICompletionCallback<Any>) {
        val authorizationClient = AuthManager.getInstance().authorizationClient
        val userName= authorizationClient?.username ?: ""
        callback.onSuccess( IContextDelegate.UserInfo(DocServiceConstants.userID, userName))
    }

    override fun getWidgetInfo(): IContextDelegate.WidgetInfo? {
        // Both widget fields are null.
        return IContextDelegate.WidgetInfo(null, null)
    }
}
