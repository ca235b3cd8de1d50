/*
 * Describes the host app, its platform and environment, and the extension actions it handles, as
 * one value.
 */
package com.intuit.intuitappshelllib.extensionaction

data class EmbeddedAppInfo(
    val appID: String,
    val appVersion: String,
    val extensionActionsHandled: List<ActionsHandled>,
    val platformOS: String,
    val platformVersion: String,
    val env: String,
    val mobileShellVersion: String
)
