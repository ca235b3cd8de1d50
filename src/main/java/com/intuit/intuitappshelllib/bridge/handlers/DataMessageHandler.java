/*
 * Passes data requests from the bridge to the sandbox's app data delegate and relays its
 * asynchronous reply. handleMessage checks for the delegate, then validates the message, then
 * wraps the payload's data entry in a new map and calls getData with it and the message context.
 * The callback completes with the delegate's response on success, or with the delegate's error
 * after its text is replaced by localized strings.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This handler is the default for data message actions.
 */
public class DataMessageHandler implements IJSMessageHandler {

    private static final String TAG = "DataMessageHandler";

    /**
     * Handles data messages.
     * @param sandbox the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param bridgeMessage The data message received from widgets.
     * @param bridgeResponderCompletionHandler The completion handler to response.
     *
     */
    public void handleMessage(ISandbox sandbox, final BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        // With no delegate the reply is MissingDelegate, and because this check comes first it
        // wins over any validation failure.
        if (sandbox == null || sandbox.getAppDataDelegate() == null) {
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    "Data Delegate not found"));
            return;
        }
        if (!isMessageValid(bridgeMessage)) {
            AppShellError appShellError = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            // The message's string form fills the resource's format argument and its JSON form is
            // appended to the detail text.
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
            Logger.logError(TAG, "No data delegate found.");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }

        Logger.logDebug(TAG, "In DataMessageHandler handleMessage");
        Object data = bridgeMessage.payload.get("data");
        // Only data is forwarded, under the same key in a fresh map; other payload entries stay
        // behind.
        Map<String, Object> payloadDataMap = new HashMap<>();
        payloadDataMap.put("data", data);

        // handleMessage returns once getData is called; the reply is sent only when the delegate
        // invokes one of the callback methods.
        sandbox.getAppDataDelegate().getData(payloadDataMap, bridgeMessage.context,
                new ICompletionCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        bridgeResponderCompletionHandler.complete(bridgeMessage, response, null);
                    }

                    @Override
                    public void onFailure(AppShellError appShellError) {
                        final Context context = ConfigManager.getInstance().getAppContext();
                        // The delegate's error object is reused with its other fields untouched,
                        // but both text fields become the generic data-exchange and data-error
                        // strings.
                        appShellError.mMessage = context.getString(R.string.error_in_data_exchange);
                        appShellError.mDetailMessage = context.getString(R.string.data_error);
                        bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
                    }
                });
    }

    /**
     * Checks if message is valid
     *
     * @param bridgeMessage the message to be processed
     * @return true if valid, false otherwise
     */
    public boolean isMessageValid(BridgeMessage bridgeMessage) {
        if (bridgeMessage == null) {
            Logger.logError(TAG, "Bridge Message can not be null");
            return false;
        }
        if (bridgeMessage.payload == null || bridgeMessage.payload.isEmpty()) {
            Logger.logError(TAG, "Bridge Message payload can not be null");
            return false;
        }
        String messageCategory = bridgeMessage.category;
        // Category must equal the name of MessageCategory.data and command the name of
        // MessageCommand.getData; category data with command doAction fails.
        if (MessageCategory.data.name().equals(messageCategory)) {
            String messageCommand = bridgeMessage.command;
            if (!MessageCommand.getData.name().equals(messageCommand)) {
                Logger.logError(TAG, "Wrong command");
                return false;
            }
        } else {
            Logger.logError(TAG, "wrong message category");
            return false;
        }

        // Only null data fails; any non-null value, even an empty string, passes.
        Object data = bridgeMessage.payload.get("data");
        if (data == null) {
            Logger.logError(TAG, "Bridge Message payload data can not be null");
            return false;
        }
        return true;
    }
}
