/*
 * Turns help-category showTopic messages into a call to the sandbox's help delegate and replies at
 * once with no response or error. handleMessage checks for the delegate, then validates, then
 * forwards the payload's data entry to showHelp under the key event_data together with the message
 * context. Validation requires the data's string form to be non-empty and to yield a non-empty map
 * from BridgeUtils.populateMap.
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
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This handler is the default for help messages.
 */
public class HelpMessageHandler implements IJSMessageHandler {
    private final String TAG = "HelpMessageHandler";

    /**Handles show help contents
     *
     * @param sandbox the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param bridgeMessage The help message received from widgets.
     * @param bridgeResponderCompletionHandler The completion handler to response.
     */
    public void handleMessage(ISandbox sandbox, final BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        // The delegate is checked before validation, so it decides the reply for any message when
        // no help delegate is set.
        if (sandbox == null || sandbox.getHelpDelegate() == null) {
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.bridge"
                    , AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue()
                    , "No help delegate found."));
            return;
        }
        if (!isMessageValid(bridgeMessage)) {
            AppShellError appShellError = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }
        Logger.logDebug(TAG, "In HelpMessageHandler handleMessage");
        Object data = bridgeMessage.payload.get("data");
        Map<String, Object> payloadDataMap = new HashMap<>();
        // The raw data value is forwarded, not the map built during validation, and it is stored
        // under event_data rather than data.
        payloadDataMap.put("event_data", data);
        sandbox.getHelpDelegate().showHelp(payloadDataMap, bridgeMessage.context);
        // showHelp is not waited on for any outcome; the reply follows immediately with a null
        // response and null error.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
    }

    /**Checks whether the message is valid
     *
     * @param bridgeMessage the message to be processed
     * @return whether the message is valid or not
     */
    public boolean isMessageValid(BridgeMessage bridgeMessage) {
        // Checks run in a fixed order: null message, category help, command showTopic, non-null
        // payload, then data; the first failure is logged and returns false.
        if (bridgeMessage == null) {
            Logger.logError(TAG, "Message is null");
            return false;
        } else if (!MessageCategory.help.name().equals(bridgeMessage.category)) {
            Logger.logError(TAG, "Wrong category");
            return false;
        } else if (!MessageCommand.showTopic.name().equals(bridgeMessage.command)) {
            Logger.logError(TAG, "Wrong command");
            return false;
        } else if (bridgeMessage.payload == null) {
            Logger.logError(TAG, "Payload is null");
            return false;
        } else {
            // The data value is turned to a string that must be non-empty and must give a
            // non-empty map from BridgeUtils.populateMap; that map serves only this check and is
            // then discarded.
            String data = Utils.nullSafeToString(bridgeMessage.payload.get("data"));
            if (!TextUtils.isEmpty(data)) {
                Map dataMap = BridgeUtils.populateMap(data);
                if (dataMap == null || dataMap.size() == 0) {
                    Logger.logError(TAG, "Message doesn't have data");
                    return false;
                }
            } else {
                Logger.logError(TAG, "Message doesn't have data");
                return false;
            }
        }
        return true;
    }
}
