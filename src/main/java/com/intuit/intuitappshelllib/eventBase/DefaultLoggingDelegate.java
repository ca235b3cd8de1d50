/*
 * Fallback logging delegate. Each log call builds one line from the message, a copy of the params
 * and, when bound to a sandbox whose context has widget info, that info's map. The line is sent to
 * the shell Logger under one tag at the level matching the request.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.AbstractLoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.intuitappshelllib.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes log lines to the shell's Logger at the matching level. Bound to a sandbox, it adds the
 * widget id and version of that sandbox's context to each line.
 */
public class DefaultLoggingDelegate extends AbstractLoggingDelegate {
    private static final String TAG = "ShellLog";

    public DefaultLoggingDelegate() {
    }

    public DefaultLoggingDelegate(DefaultLoggingDelegate delegate, ISandbox sandbox) {
        setSandbox(sandbox);
    }

    @Override
    public void log(LogLevelType level, String logMessage, Map<String, ?> params) {
        // Copies the params, so adding widget fields never changes the caller's map. Insertion
        // order keeps params ahead of widget fields in the printed line.
        Map<String, Object> line = params != null ? new LinkedHashMap<String, Object>(params) : new LinkedHashMap<String, Object>();
        ISandbox sandbox = getSandbox();
        IContextDelegate context = sandbox != null ? sandbox.getContextDelegate() : null;
        IContextDelegate.WidgetInfo widgetInfo = context != null ? context.getWidgetInfo() : null;
        if (widgetInfo != null) {
            line.putAll(widgetInfo.toMap());
        }
        // "Loaded" with params {page=home} gives "Loaded {page=home}"; with no params and no
        // widget info, just "Loaded".
        String message = logMessage + (line.isEmpty() ? "" : " " + line);
        switch (level) {
            case debug:
                Logger.logDebug(TAG, message);
                break;
            case info:
                Logger.logInfo(TAG, message);
                break;
            case warn:
                Logger.logWarn(TAG, message);
                break;
            case fatal:
                Logger.logFatal(TAG, message);
                break;
            // error and any level not listed above go to logError.
            default:
                Logger.logError(TAG, message);
        }
    }
}
