/*
 * Severity levels that ILoggingDelegate.log takes, declared from debug through fatal.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public enum LogLevelType {
    debug,
    info,
    warn,
    error,
    fatal
}
