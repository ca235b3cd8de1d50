/*
 * Serves bridge messages in the actions category with the doAction command by passing the
 * payload's data to the sandbox's action delegate and reporting the outcome through the completion
 * handler. handleMessage first checks for a delegate, then runs isMessageValid, then requires a
 * payload action, and each failed check completes with an error and returns. On the valid path the
 * delegate answers asynchronously through an ICompletionCallback, which forwards its response, or
 * rewrites its error with localized text, before completing.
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
 * This handler is the default for functional message actions.
 */
public class ActionMessageHandler implements IJSMessageHandler {


    private static final String TAG = "ActionMessageHandler";

    /**
     * Handles execute action
     * @param sandbox the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param bridgeMessage The action message received from widgets.
     * @param bridgeResponderCompletionHandler The completion handler to response.
     *
     */
    public void handleMessage(ISandbox sandbox, final BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        // The delegate check runs before validation, so with no delegate even a malformed or null
        // message is answered with MissingDelegate rather than InvalidMessage.
        if(sandbox == null || sandbox.getActionDelegate() == null){
            Logger.logError(TAG,"No action delegate found.");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    "No action delegate found."));
            return;
        }
        if (!isMessageValid(bridgeMessage)) {
            AppShellError appShellError = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),"");
            Context context = ConfigManager.getInstance().getAppContext();
            // The message object itself is the format argument of the resource string, so its
            // string form goes into mMessage, while mDetailMessage appends its JSON form after the
            // invalid_message text.
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "+ Utils.getJsonString(bridgeMessage);

            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }
        Logger.logDebug(TAG,"In ActionMessageHandler handleMessage");
        Object data = bridgeMessage.payload.get("data");
        // Only the data entry is handed to the delegate, in a fresh map under the same key; other
        // payload entries such as action are not passed in it.
        Map<String,Object> payloadDataMap = new HashMap<>();
        payloadDataMap.put("data",data);

        // The payload must carry "action". isMessageValid does not require it, so a missing entry
        // is reported here as InvalidMessage.
        Object action = bridgeMessage.payload.get("action");
        if (action == null) {
            Logger.logError(TAG, "Bridge Message payload action can not be null");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),
                    "Bridge Message payload action can not be null"));
            return;
        }
        String actionName = action.toString();

            // The action name, the wrapped data and the message's context go to the delegate;
            // handleMessage returns at once and the reply is sent only when the delegate calls
            // back.
            sandbox.getActionDelegate().doAction(actionName, payloadDataMap, bridgeMessage.context,
                new ICompletionCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        bridgeResponderCompletionHandler.complete(bridgeMessage, response, null);
                    }

                    @Override
                    public void onFailure(AppShellError appShellError) {
                        final Context context = ConfigManager.getInstance().getAppContext();
                        // The delegate's error object is reused, but its two text fields are
                        // replaced, so callers see the generic data-exchange and action-error
                        // texts rather than the delegate's own wording.
                        appShellError.mMessage = context.getString(R.string.error_in_data_exchange);
                        appShellError.mDetailMessage = context.getString(R.string.action_error);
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
        // Category must equal the name of MessageCategory.actions and command the name of
        // MessageCommand.doAction; for example category actions with command getData fails.
        if (MessageCategory.actions.name().equals(messageCategory))
        {
            String messageCommand = bridgeMessage.command;
            if (!MessageCommand.doAction.name().equals(messageCommand)) {
                Logger.logError(TAG, "Wrong command");
                return false;
            }
        }
        else
        {
            Logger.logError(TAG, "wrong message category");
            return false;
        }
        // Only a null data value fails; an empty string or empty map still passes this check.
        Object data = bridgeMessage.payload.get("data");
        if (data == null) {
            Logger.logError(TAG, "Bridge Message payload data can not be null");
            return false;
        }
        return true;
    }

}
