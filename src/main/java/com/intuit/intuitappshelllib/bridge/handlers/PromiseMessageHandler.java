/*
 * Settles a pending web promise from a promise-category bridge message. A "resolve" command passes
 * the payload's "result" to WebPromiseHelper.resolve, and any other command passes its "reason" to
 * WebPromiseHelper.reject, both keyed by the payload's "promiseCallbackID". Once validation
 * passes, the bridge reply carries no data and no error.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.WebPromiseHelper;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

public class PromiseMessageHandler implements IJSMessageHandler {
    private final String TAG = "PromiseMessageHandler";

    @Override
    public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
        if(!isMessageValid(bridgeMessage)){
            AppShellError e = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
            Context context = ConfigManager.getInstance().getAppContext();
            e.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            e.mDetailMessage = context.getString(R.string.invalid_message) + " " + Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, e);
            return;

        }
        // Validation only requires a non-empty command, so every command other than "resolve",
        // including unrecognised ones, takes the reject path.
        if(bridgeMessage.command.equals("resolve")){
            // The promise to settle is named by the payload's promiseCallbackID, not by
            // message.callbackID, which validation requires but this handler does not read.
            String callbackID = Utils.nullSafeToString(bridgeMessage.payload.get("promiseCallbackID"));
            WebPromiseHelper.resolve(callbackID,bridgeMessage.payload.get("result"));
        }else{
            String callbackID = Utils.nullSafeToString(bridgeMessage.payload.get("promiseCallbackID"));
            WebPromiseHelper.reject(callbackID,bridgeMessage.payload.get("reason"));
        }
        // Sent once resolve or reject returns, whatever that call did with the ID.
        bridgeResponderCompletionHandler.complete(bridgeMessage,null,null);
        return;
    }

    @Override
    public boolean isMessageValid(BridgeMessage message) {

        if(message == null)
        {
            Logger.logError(TAG, "Bridge Message can not be null");
            return false;
        }
        else if(message.payload == null || message.payload.isEmpty())
        {
            Logger.logError(TAG,"Bridge Message payload can not be null");
            return false;
        }
        // Comparing from the enum name handles a null category, which simply fails the check.
        if(!MessageCategory.promise.name().equals(message.category)){
            Logger.logError(TAG,"wrong message category");
            return false;
        }
        if(TextUtils.isEmpty(message.command)){
            Logger.logError(TAG,"command empty");
            return false;
        }
        if(TextUtils.isEmpty(message.callbackID)){
            Logger.logError(TAG,"callbackID empty");
            return false;
        }

        return true;
    }
}
