/*
 * Forwards messages to Android Log only when their level passes a process-wide threshold that
 * starts at ERROR and is changed with setLogLevel. ERROR messages go to Log.e and every other
 * passing level goes to Log.d, each tag prefixed with a fixed library label.
 */
package com.intuit.intuitappshelllib;

import android.util.Log;

public class Logger {
    private static final String TAG = "AppShell Library: ";
    private static LogLevel sLogLevel = LogLevel.ERROR;

    public static void logDebug(String tag,  String message) {
        log(tag, message, LogLevel.DEBUG);
    }

    public static void logWarn(String tag,  String message) {
        log(tag, message, LogLevel.WARN);
    }

    public static void logInfo(String tag,  String message) {
        log(tag, message, LogLevel.INFO);
    }

    public static void logFatal(String tag, String message) {
        log(tag, message, LogLevel.FATAL);
    }

    public static void logError(String tag, String message) {
        log(tag, message, LogLevel.ERROR);
    }

    public static LogLevel getLogLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(LogLevel currentLevel) {
        sLogLevel = currentLevel;
    }

    private static void log(String tag, String message, LogLevel level) {
        // A message passes when its level's value does not exceed the threshold's value; which
        // levels pass therefore depends on LogLevel's numbering.
        if (level.getValue() <= sLogLevel.getValue()) {
            if (level == LogLevel.ERROR) {
                // Prefixes the tag, so tag "Net" is logged as "AppShell Library: Net".
                Log.e(TAG + tag, message);
            } else {
                Log.d(TAG + tag, message);
            }
        }
    }
}
