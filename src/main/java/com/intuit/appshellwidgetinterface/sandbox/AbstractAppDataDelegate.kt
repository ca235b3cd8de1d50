/*
 * App data delegate that a sandbox clones and binds through BaseDelegate.
 */
package com.intuit.appshellwidgetinterface.sandbox

abstract class AbstractAppDataDelegate : BaseDelegate<AbstractAppDataDelegate>(), IAppDataDelegate
