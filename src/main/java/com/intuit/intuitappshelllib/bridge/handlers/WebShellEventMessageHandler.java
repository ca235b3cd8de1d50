/*
 * Forwards web shell events to the IShellEventDelegate given at construction. After validation,
 * the names "error", "loadError" and "networkRequestError" are turned into an AppShellError for
 * handleShellError, with the code chosen from the name and the error's code. Any other name goes
 * to handleShellEvent, with the payload's data wrapped under "event_data" and the message context.
 * Validation requires error events to carry an "error" object with a non-empty message and code.
 * Every message that passes validation gets a reply with no data and no error, error events
 * included.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.BridgeUtils;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.intuitappshelllib.webshell.IShellEventDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for handling the UI Events for the Shell. It forwards the event to the provided delegate
 * {@link IShellEventDelegate}.
 *
 *
 */

public class WebShellEventMessageHandler implements IJSMessageHandler {
    private static final String TAG = "WebShellEventMessageHandler";

    /**
     * Represents the delegate on which various events will be notified.
     */
    private IShellEventDelegate mDelegate = null;

    /**
     * Constructor of the class.
     *
     * @param eventDelegate - the delegate for the web shell events. Must not be null.
     */
    public WebShellEventMessageHandler(final IShellEventDelegate eventDelegate) {
        // Rejecting null here means later calls on mDelegate need no null check.
        if (eventDelegate == null) {
            throw new IllegalArgumentException("IShellEventDelegate must not be null.");
        }
        mDelegate = eventDelegate;
    }

    /**
     * This function will handle the web shell events. It validates the message and invokes the method {@link IShellEventDelegate#handleShellEvent} with the relevant info.
     *
     * Error events are passed to {@link IShellEventDelegate#handleShellError} instead.
     *
     * @param sandbox               - the sandbox instance. For this handler, value of this parameter is irrelevant
     * @param message               - the bridge message
     * @param completionHandler - the handler to use for posting the messages back the caller.
     */
    @Override
    public void handleMessage(final ISandbox sandbox, final BridgeMessage message, final IBridgeResponderCompletionHandler completionHandler) {
        // Invalid messages get an InvalidMessage error whose message and detail are built from the
        // app's string resources and the message's JSON.
        if (!isMessageValid(message)) {
            AppShellError e = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            e.mMessage = context.getString(R.string.unable_to_handle_message, message);
            e.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(message);
            completionHandler.complete(message, null, e);
            return;
        }

        Logger.logDebug(TAG, "In WebShellEventMessageHandler handleMessage");
        // The payload's data is forwarded as is, whatever its type, under the single key
        // event_data.
        String name = Utils.nullSafeToString(message.payload.get("name"));
        Object data = message.payload.get("data");
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("event_data", data);
        if (isErrorMessage(name)) {
            processErrorEvent(message);
        } else {
            mDelegate.handleShellEvent(name, mapData, message.context);
        }

        // An error event also gets a success reply; the error itself goes only to
        // handleShellError.
        completionHandler.complete(message, null, null);
    }

    /**
     * Matching is exact and case-sensitive, so only these three names take the error path.
     */
    private boolean isErrorMessage(final String name) {
        return "error".equals(name) || "loadError".equals(name)
                || "networkRequestError".equals(name);
    }

    @Override
    public boolean isMessageValid(BridgeMessage message) {
        if (message == null) {
            Logger.logError(TAG, "isMessageValid: Message is null");
            return false;
        }

        if (!"webShellEvent".equals(message.category)) {
            Logger.logError(TAG, "isMessageValid: Wrong category");
            return false;
        }

        if (!"handle".equals(message.command)) {
            Logger.logError(TAG, "isMessageValid: Wrong command");
            return false;
        }

        // The payload is only checked for null here, not for being empty.
        if (message.payload == null) {
            Logger.logError(TAG, "isMessageValid: Payload is null");
            return false;
        }

        String name = Utils.nullSafeToString(message.payload.get("name"));
        if(TextUtils.isEmpty(name)) {
            Logger.logError(TAG, "isMessageValid: Name is empty");
            return false;
        }

        // For error events, the "error" value must parse to a map with a non-empty message and
        // code; stackTrace is optional.
        if (isErrorMessage(name)) {
            String error = Utils.nullSafeToString(message.payload.get("error"));
            if(TextUtils.isEmpty(error)) {
                Logger.logError(TAG, "isMessageValid: payload-error cannot be empty");
                return false;
            }

            Map<String, Object> mapPayloadError = BridgeUtils.populateMap(error);
            if (mapPayloadError.isEmpty() || TextUtils.isEmpty(Utils.nullSafeToString(mapPayloadError.get("message")))) {
                Logger.logError(TAG, "isMessageValid: payload-error-message cannot be empty");
                return false;
            }
            if (TextUtils.isEmpty(Utils.nullSafeToString(mapPayloadError.get("code")))) {
                Logger.logError(TAG, "isMessageValid: payload-error-code cannot be empty");
                return false;
            }
        }

        return true;
    }

    /**
     * Copies only stackTrace, message and code from the parsed error, plus the context's widgetId,
     * into errorData; absent keys are left out rather than stored as null.
     */
    private void processErrorEvent(BridgeMessage mBridgeMessage) {
        Logger.logDebug(TAG, "processErrorEvent: Error : " + mBridgeMessage.payload.get("error"));
        Logger.logDebug(TAG, "processErrorEvent: Context : " + mBridgeMessage.context);

        Map<String, Object> data = BridgeUtils.populateMap(Utils.nullSafeToString(mBridgeMessage.payload.get("error")));
        Map<String, Object> errorData = new HashMap<String, Object>();
        if (data.containsKey("stackTrace")) {
            errorData.put("stackTrace", data.get("stackTrace"));
        }

        if (data.containsKey("message")) {
            errorData.put("message", data.get("message"));
        }

        if (data.containsKey("code")) {
            errorData.put("code", data.get("code"));
        }

        // widgetId comes from the message context, not from the error payload.
        if (mBridgeMessage.context.containsKey("widgetId")) {
            errorData.put("widgetId", mBridgeMessage.context.get("widgetId"));
        }

        // WebShellError is the default and is used for a plain "error" event; loadError and
        // networkRequestError replace it below.
        int errorCode = AppShellErrorCodes.AppShellErrorCode.WebShellError.getValue();
        String name = Utils.nullSafeToString(mBridgeMessage.payload.get("name"));
        if ("loadError".equals(name)) {
            errorCode = AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue();
        } else if ("networkRequestError".equals(name)) {
            Object code = errorData.get("code");
            // Only a code stored as the string "401" selects UnAuthorizedError; for example, a
            // networkRequestError with code "500" becomes NetworkRequestError.
            if ("401".equals(code)) {
                errorCode = AppShellErrorCodes.AppShellErrorCode.UnAuthorizedError.getValue();
            } else {
                errorCode = AppShellErrorCodes.AppShellErrorCode.NetworkRequestError.getValue();
            }
        }

    // The error text is the map's toString, so its key order follows HashMap and is not fixed.
    AppShellError e = new AppShellError("com.intuit.IntuitShell.shell", errorCode, errorData.toString());
        mDelegate.handleShellError(e);
    }
}
