/*
 * Analytics delegate that a sandbox clones and binds through BaseDelegate.
 */
package com.intuit.appshellwidgetinterface.sandbox

abstract class AbstractAnalyticsDelegate : BaseDelegate<AbstractAnalyticsDelegate>(), IAnalyticsDelegate
