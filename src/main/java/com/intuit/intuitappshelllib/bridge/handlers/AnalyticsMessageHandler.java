/*
 * Forwards analytics events from the bridge to the sandbox's analytics delegate and answers at
 * once, without waiting for any result. handleMessage checks for a delegate, then validates, then
 * calls trackEvent with the event name, a map holding only eventData and the message context, and
 * completes with no response and no error.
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
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This handler is the default for analytic messages.
 */
public class AnalyticsMessageHandler implements IJSMessageHandler{

    private static final String TAG = "AnalyticsMessageHandler";

    /**
     * Handles analytic event
     * @param sandbox the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param bridgeMessage The analytic message received from widgets.
     * @param bridgeResponderCompletionHandler The completion handler to response.
     *
     */
    public void handleMessage(ISandbox sandbox, BridgeMessage bridgeMessage, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
        // Delegate presence is checked before validation, so a missing delegate produces
        // MissingDelegate even for an invalid or null message.
        if(sandbox == null || sandbox.getAnalyticsDelegate() == null){
            Logger.logError(TAG,"No analytics delegate found.");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.bridge",
                    AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                    "No action delegate found."));
            return;
        }
        if (!isMessageValid(bridgeMessage)) {
            AppShellError appShellError = new AppShellError("com.intuit.IntuitShell.bridge", AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),"");
            final Context context = ConfigManager.getInstance().getAppContext();
            // The message's string form fills the resource's format argument; the detail text adds
            // its JSON form.
            appShellError.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            appShellError.mDetailMessage = context.getString(R.string.invalid_message) + " "+ Utils.getJsonString(bridgeMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            return;
        }
        Logger.logDebug(TAG,"In AnalyticsMessageHandler handleMessage");
        String eventName = Utils.nullSafeToString(bridgeMessage.payload.get("eventName"));
        Object data = bridgeMessage.payload.get("eventData");
        // eventData is copied under its own key even when absent, so the delegate may receive a
        // map whose single value is null; for payload {eventName: click} it gets {eventData:
        // null}.
        Map<String,Object> payloadDataMap = new HashMap<>();
        payloadDataMap.put("eventData",data);
        sandbox.getAnalyticsDelegate().trackEvent(eventName,payloadDataMap, bridgeMessage.context);

        // The reply is sent right after trackEvent returns, with neither response nor error;
        // nothing from trackEvent is passed back.
        bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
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
        // Unlike the other handlers, validation does not look at category or command; it needs
        // only a non-empty payload and a non-empty eventName string.
        String eventName = Utils.nullSafeToString(bridgeMessage.payload.get("eventName"));
        if (TextUtils.isEmpty(eventName)) {
            Logger.logError(TAG, "Bridge Message event name can not be null");
            return false;
        }

        return true;
    }

}
