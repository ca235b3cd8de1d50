package com.intuit.appshellwidgetinterface.sandbox

/**
 * Receives the log lines of the shell and its widgets.
 */
interface ILoggingDelegate : IDelegate {
    fun log(level: LogLevelType, logMessage: String?, params: Map<String, Any?>?)
}
