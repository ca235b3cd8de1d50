/*
 * Forwards log entries sent over the bridge to the sandbox's logging delegate. handleMessage
 * checks for the delegate, validates that the payload carries a level name and a message, maps the
 * level name to a LogLevelType, merges the message context and payload into one string map, and
 * passes these to the delegate's log method. The reply is sent right after, with neither response
 * nor error.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This handler is the default for logging messages.
 */
public class LoggingMessageHandler implements IJSMessageHandler {

    private static final String TAG = "LoggingMessageHandler";

    /**
     * Level names accepted from the payload; they are compared exactly, so case matters.
     */
    private final String LOG_DEBUG = "debug";
    private final String LOG_INFO = "info";
    private final String LOG_WARN = "warn";
    private final String LOG_ERROR = "error";
    private final String LOG_FATAL = "fatal";
    private final String LOG_EXCEPTION = "exception";
    private final String LOG_LOG = "log";


    /**
     * Handles logs from widgets
     * @param sandbox the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param message The log message received from widgets.
     * @param handler The completion handler to response.
     *
     */
    public void handleMessage(ISandbox sandbox, BridgeMessage message, IBridgeResponderCompletionHandler handler) {
        // This check precedes validation, so a missing delegate is reported as MissingDelegate for
        // any message.
        if(sandbox == null || sandbox.getLoggingDelegate() == null){
            handler.complete(message, null, new AppShellError("com.intuit.IntuitShell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    "Logging Delegate not found"));
            return;
        }
        if (!isMessageValid(message)) {
            AppShellError appShellError = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),"");
            Context context = ConfigManager.getInstance().getAppContext();
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message, message);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "+ Utils.getJsonString(message);
            handler.complete(message, null, appShellError);
            return;
        }

        Logger.logDebug(TAG,"In LoggingMessageHandler handleMessage");
        // The level string goes through convertStringToLogLevelType; for example levelName warn
        // gives warn, and log gives info.
        LogLevelType level = convertStringToLogLevelType(message.payload.get("levelName").toString());
        String logMessage = message.payload.get("message").toString();

        Map<String, String> contextMap = new HashMap<>();
        if (message.context != null) {
            for (Map.Entry<String, Object> entry : message.context.entrySet()) {
                // Every value is converted with nullSafeToString, so context and payload entries
                // may be null.
                contextMap.put(entry.getKey(), Utils.nullSafeToString(entry.getValue()));
            }
        }
        // Payload entries are written after context entries, so on a shared key the payload value
        // wins, and the map also carries levelName and message themselves; context {user: a} with
        // payload {levelName: warn, message: hi} gives {user: a, levelName: warn, message: hi}.
        if (message.payload != null) {
            for (Map.Entry<String, Object> entry : message.payload.entrySet()) {
                contextMap.put(entry.getKey(), Utils.nullSafeToString(entry.getValue()));
            }
        }

        // The full merged map, context included, goes to the debug log before the delegate sees
        // it.
        Logger.logDebug(TAG, "In LoggingMessageHandler message: " + logMessage + " contextMap: " + contextMap);
        sandbox.getLoggingDelegate().log(level, logMessage, contextMap);

        handler.complete(message, null, null);
    }

    /**Checks if the message is valid or not
     *
     * @param bridgeMessage the message to be processed
     * @return true if valid, false otherwise
     */
    public boolean isMessageValid(BridgeMessage bridgeMessage) {
        if (bridgeMessage == null) {
            Logger.logError(TAG, "bridgeMessage cannot be null");
            return false;
        }
        // Category must be present, but its value is not checked, unlike the other handlers.
        if (bridgeMessage.category == null) {
            Logger.logError(TAG, "Category cannot be null");
            return false;
        }
        if (bridgeMessage.payload == null || bridgeMessage.payload.isEmpty()) {
            Logger.logError(TAG, "Payload cannot be null");
            return false;
        }
        String level = Utils.nullSafeToString(bridgeMessage.payload.get("levelName"));
        String message = Utils.nullSafeToString(bridgeMessage.payload.get("message"));
        // Level is checked before message, so a payload lacking both reports the missing level.
        if (TextUtils.isEmpty(level)) {
            Logger.logError(TAG, "Log level cannot be nil");
            return false;
        }
        if (TextUtils.isEmpty(message)) {
            Logger.logError(TAG, "Message cannot be nil");
            return false;
        }
        return true;
    }


    /**
     * Exact string match: debug, info, warn, error and fatal map to the same-named levels, log to
     * info and exception to error; any other name, including one differing only in case such as
     * WARN, falls back to debug.
     */
    private LogLevelType convertStringToLogLevelType(String logLevelString) {
        switch (logLevelString) {
            case LOG_DEBUG:
                return LogLevelType.debug;
            case LOG_INFO:
                return LogLevelType.info;
            case LOG_WARN:
                return LogLevelType.warn;
            case LOG_ERROR:
                return LogLevelType.error;
            case LOG_FATAL:
                return LogLevelType.fatal;
            case LOG_LOG:
                return LogLevelType.info;
            case LOG_EXCEPTION:
                return LogLevelType.error;
            default:
                return LogLevelType.debug;
        }
    }
}
