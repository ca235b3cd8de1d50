/*
 * Turns widget-event bridge messages into delegate callbacks or error notifications. handleMessage
 * first needs a sandbox with a widget event delegate, then runs isMessageValid, then routes by
 * event name. A name equal to "error" in any case goes to processErrorEvent, which rebuilds an
 * AppShellError from the payload and passes it to ErrorHandler. Every other name goes to the
 * delegate. Each path ends with exactly one call to the completion handler, with an error only
 * when the delegate is missing or the message fails validation.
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
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessageConstants;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.ErrorHandler;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class WidgetEventMessageHandler implements IJSMessageHandler {

    private static final String TAG = "WidgetEventMessageHandler";

    @Override
    public void handleMessage(final ISandbox pSandbox, final BridgeMessage pMessage,
                              final IBridgeResponderCompletionHandler pCompletionHandler) {
        // The delegate check runs before validation, so a missing delegate is reported even when
        // the message itself is malformed.
        if (pSandbox == null || pSandbox.getWidgetEventDelegate() == null) {
            pCompletionHandler.complete(pMessage, null, new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(), "Widget Event Delegate not found"));
        } else if(isMessageValid(pMessage)) {
            Logger.logDebug(TAG, "In WidgetEventMessageHandler handleMessage");

            // The name was already checked as non-empty by isMessageValid, so isErrorMessage below
            // can call equalsIgnoreCase on it.
            final String eventName = Utils.nullSafeToString(pMessage.payload.get(BridgeMessageConstants.NAME));
            final Object eventData = pMessage.payload.get(BridgeMessageConstants.DATA);
            // The delegate gets the raw payload data wrapped under the "eventData" key, not the
            // payload itself.
            final Map<String, Object> userInfo = new HashMap<>();
            userInfo.put(BridgeMessageConstants.EVENT_DATA, eventData);

            // Error events are only reported through ErrorHandler and never reach the widget event
            // delegate.
            if(isErrorMessage(eventName)) {
                processErrorEvent(pMessage);
            } else {
                pSandbox.getWidgetEventDelegate().handleEvent(eventName, userInfo, pMessage.context);
            }
            // Success completes with neither a result nor an error, whichever branch ran.
            pCompletionHandler.complete(pMessage, null, null);
        } else {
            AppShellError error = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            // The resource strings are formatted with the message object and its JSON form, so the
            // caller sees what was rejected.
            error.mMessage = context.getString(R.string.unable_to_handle_message, pMessage);
            error.mDetailMessage = context.getString(R.string.invalid_message)+ " " + Utils.getJsonString(pMessage);
            pCompletionHandler.complete(pMessage, null, error);
        }

    }

    @Override
    public boolean isMessageValid(BridgeMessage pBridgeMessage) {

        if(pBridgeMessage == null) {
            Logger.logError(TAG, "isMessageValid: Message is null");
            return false;
        }

        // The checks run in a fixed order and return false at the first failure, so only the first
        // problem is logged.
        if(!MessageCategory.widgetEvent.name().equals(pBridgeMessage.category)) {
            Logger.logError(TAG, "isMessageValid: Wrong category");
            return false;
        }
        if(!MessageCommand.handle.name().equals(pBridgeMessage.command)) {
            Logger.logError(TAG, "isMessageValid: Wrong command");
            return false;
        }

        if(pBridgeMessage.payload == null) {
            Logger.logError(TAG, "isMessageValid: Payload is null");
            return false;
        }

        final String eventName = Utils.nullSafeToString(pBridgeMessage.payload.get(BridgeMessageConstants.NAME));
        if(TextUtils.isEmpty(eventName)) {
            Logger.logError(TAG, "isMessageValid: Name is empty");
            return false;
        }

        // Error events must also carry an "error" string that parses into a non-empty map with a
        // non-empty "message". For example, a parsed map holding only "code" is rejected.
        if(isErrorMessage(eventName)) {
            final String errorValue = Utils.nullSafeToString(pBridgeMessage.payload.get(BridgeMessageConstants.ERROR));
            if(TextUtils.isEmpty(errorValue)) {
                Logger.logError(TAG, "isMessageValid: payload-error cannot be empty");
                return false;
            }

            Map<String, Object> errorMap = BridgeUtils.populateMap(errorValue);
            if(errorMap.isEmpty() || TextUtils.isEmpty(Utils.nullSafeToString(errorMap.get(BridgeMessageConstants.MESSAGE)))) {
                Logger.logError(TAG, "isMessageValid: payload-error-message cannot be empty");
                return false;
            }
        }

        // The context must be present and hold a "widgetId" key, which processErrorEvent copies
        // into the error details.
        if(pBridgeMessage.context == null || pBridgeMessage.context.isEmpty()) {
            Logger.logError(TAG, "isMessageValid: context cannot be empty");
            return false;
        }

        if(!pBridgeMessage.context.containsKey(BridgeMessageConstants.WIDGET_ID)) {
            Logger.logError(TAG, "isMessageValid: widgetId cannot be empty");
            return false;
        }

        return true;
    }

    private boolean isErrorMessage(final String pEventName) {

        // The match ignores case, so "Error" and "ERROR" are both treated as error events.
        return pEventName.equalsIgnoreCase(BridgeMessageConstants.ERROR);
    }

    private void processErrorEvent(final BridgeMessage pMessage) {

        Logger.logDebug(TAG, "processErrorEvent: " + "Error : " + pMessage.payload.get(BridgeMessageConstants.ERROR));
        Logger.logDebug(TAG, "processErrorEvent: " + "Context : " + pMessage.context);

        // The error string is parsed again here because isMessageValid keeps only a true or false
        // result.
        Map<String, Object> eventDataMap = BridgeUtils.populateMap(Utils.nullSafeToString(pMessage.payload.get(BridgeMessageConstants.ERROR)));
        int code;
        if(eventDataMap.containsKey("code")) {
            try {
                // A code of "42" yields 42. A non-numeric value such as "abc" throws
                // NumberFormatException and falls back to 0, as does a missing key.
                code = Integer.parseInt(Utils.nullSafeToString(eventDataMap.get(BridgeMessageConstants.CODE)));
            } catch (NumberFormatException e) {
                // Not a valid number; fall back to code 0
                Logger.logWarn(TAG,"processErrorEvent: No error code provided over the bridge. Using 0 by default.");
                code = 0;
            }
            }else {
            code = 0;
        }

        // Only the keys that are present are copied, so the map may hold zero to three entries.
        Map<String, Object> appShellErrorAdditionalUserInfo = new HashMap<>();

        if(eventDataMap.containsKey(BridgeMessageConstants.STACK_TRACE)) {
            appShellErrorAdditionalUserInfo.put(BridgeMessageConstants.STACK_TRACE, eventDataMap.get(BridgeMessageConstants.STACK_TRACE));
        }
        if(eventDataMap.containsKey(BridgeMessageConstants.MESSAGE)) {
            appShellErrorAdditionalUserInfo.put(BridgeMessageConstants.MESSAGE, eventDataMap.get(BridgeMessageConstants.MESSAGE));
        }
        if(pMessage.context.containsKey(BridgeMessageConstants.WIDGET_ID)) {
            appShellErrorAdditionalUserInfo.put(BridgeMessageConstants.WIDGET_ID, pMessage.context.get(BridgeMessageConstants.WIDGET_ID));
        }
        // The error's text is the map's toString form, with a domain distinct from the bridge
        // errors built in handleMessage.
        final AppShellError error = new AppShellError("com.intuit.IntuitShell.widget",code, appShellErrorAdditionalUserInfo.toString());

        Context context = ConfigManager.getInstance().getAppContext();
        ErrorHandler.notify(error, context);
    }
}
