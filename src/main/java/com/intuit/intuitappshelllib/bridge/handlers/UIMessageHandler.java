/*
 * Passes displayShellElements messages in the ui category to the sandbox's UI delegate and sends
 * one bridge reply per message, from either the delegate's callback or a timeout. handleMessage
 * validates the message, using a Gson parse of the payload data, and then parses the data again
 * into UIEventJson with the widget action delegate. It then starts a UIMsgTimeOutTimer held in
 * timerList and calls displayWidgetElements. Whichever of the delegate callback and the timer's
 * onFinish removes the timer from timerList first sends the reply; a delegate callback that finds
 * it already gone returns without replying.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.bridge.json.UIEventJson;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Handles all the UI Specific Message Handlers
 *
 */

public class UIMessageHandler implements IJSMessageHandler {

    private static final String TAG = "UIMessageHandler";
    /**
     * Given to every UIEventJson built from a message's data.
     */
    @NonNull
    private WidgetElement.WidgetElementActionDelegate mWidgetEventMessageHandler;
    //timer holding list
    private List<UIMsgTimeOutTimer> timerList;

    /**
     * Init the handler with the widget action delegate
     * @param messageHandler
     */
    public UIMessageHandler(@NonNull WidgetElement.WidgetElementActionDelegate messageHandler) {
        // Timers are removed from this list in onFinish or when the delegate calls back.
        timerList = new ArrayList<UIMsgTimeOutTimer>();
        mWidgetEventMessageHandler = messageHandler;
    }

    /**
     * Handles any particular UI Message
     * @param sandbox Sandbox that contains UI Delegate
     * @param bridgeMessage BridgeMessage from web
     * @param bridgeResponderCompletionHandler Completion handler to execute
     */
    @Override
    public void handleMessage(@NonNull ISandbox sandbox, BridgeMessage bridgeMessage, @NonNull final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {
        //handle invalid message
        if(!isMessageValid(bridgeMessage)){
            // The message's toString is appended straight after "Invalid Message" with no
            // separator, or nothing is appended when the message is null.
            String errorBuilder = "Invalid Message" +
                    ((bridgeMessage != null) ? bridgeMessage.toString() : "");


            Logger.logError(TAG, errorBuilder);
            bridgeResponderCompletionHandler.complete(bridgeMessage, null,
                    new AppShellError("com.intuit.IntuitShell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),
                        errorBuilder));
            return;
        }
        // Checked after validation, so an invalid message gets InvalidMessage even without a UI
        // delegate; the null check runs although the parameter is marked @NonNull.
        if(sandbox == null || sandbox.getUIDelegate() == null){
            Logger.logError(TAG, "UI Event Delegate not found");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.MissingDelegate.getValue(), "UI Event Delegate not found"));
            return;
        }

        //get JSON form data
        String uiElementsDataJsonString = Utils.nullSafeToString(bridgeMessage.payload.get("data"));
        Logger.logDebug(TAG, "handleMessage:" + uiElementsDataJsonString);

        UIEventJson jsonData = null;
        try {
            // This second parse goes through UIEventJson's constructor, unlike the Gson parse in
            // validation, and can still fail; a JSONException is reported as a JSON parse error
            // and any other exception with its own message, both under UIElementPayloadError.
            jsonData = new UIEventJson(uiElementsDataJsonString, mWidgetEventMessageHandler);
        }
        catch(JSONException jsonEx){
            Logger.logError(TAG, "handleMessage: JSON Parse Exception");
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.UIElementPayloadError.getValue(), "JSON parse exception"));
            return;
        }
        catch (Exception ex){
            Logger.logError(TAG, "handleMessage: Exception" + ex.getMessage());
            bridgeResponderCompletionHandler.complete(bridgeMessage, null, new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.UIElementPayloadError.getValue(), ex.getMessage()));
            return;
        }

        // The timeout from ConfigManager is both the total time and the tick interval, and onTick
        // does nothing, so the timer serves only to call onFinish after that time; for example,
        // 30000 ms gives a timeout reply 30 seconds after start unless the delegate answers first.
        final UIMsgTimeOutTimer uIMsgTimeOutTimer = new UIMsgTimeOutTimer(ConfigManager.getInstance().getRequestTimeOutInterval(), ConfigManager.getInstance().getRequestTimeOutInterval(), bridgeResponderCompletionHandler, bridgeMessage);
        // Added to the list before the delegate is called, so a delegate answering synchronously
        // finds the timer and cancels it.
        timerList.add(uIMsgTimeOutTimer);
        uIMsgTimeOutTimer.start();

        // The message context, which validation requires to contain a widgetId, is passed along
        // with the parsed display name and elements.
        sandbox.getUIDelegate().displayWidgetElements(jsonData.displayName, jsonData.elements, bridgeMessage.context,  new ICompletionCallback() {
            @Override
            public void onSuccess(Object data) {
                // A false result means the timer already finished and sent the timeout reply, so
                // this late callback must not reply a second time.
                if (!timerList.remove(uIMsgTimeOutTimer)) {
                    return;
                }
                // Cancelling stops onFinish from firing later and sending a timeout reply after
                // this one.
                uIMsgTimeOutTimer.cancel();
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, null);
            }

            @Override
            public void onFailure(AppShellError appShellError) {
                if (!timerList.remove(uIMsgTimeOutTimer)) {
                    return;
                }
                uIMsgTimeOutTimer.cancel();
                // The delegate's own error is passed to the bridge unchanged.
                bridgeResponderCompletionHandler.complete(bridgeMessage, null, appShellError);
            }
        });

        return;
    }

    /**
     * Validates the message for completeness
     *
     * @param message Message object to validate
     * @return True if this is a valid message. False otherwise
     */
    @Override
    public boolean isMessageValid(BridgeMessage message) {

        //Message must be available
        if(message == null){
            Logger.logError(TAG, "bridgeMessage cannot be null");
            return false;
        }

        //Must have a category
        //Category should be ui
        if(message.category == null) {
            Logger.logError(TAG, "Category cannot be null");
            return false;
        } else if( message.payload == null || message.payload.isEmpty()) {
            Logger.logError(TAG, "Payload cannot be null");
            return  false;
        } else if( !MessageCommand.displayShellElements.name().equals(message.command)){
            Logger.logError(TAG, "Wrong message command");
            return false;
        } else if(!MessageCategory.ui.name().equals(message.category)){
            Logger.logError(TAG, "Wrong message category");
            return false;
        } else {
            //validate UI Elements data
            String uiElementsDataJsonString = Utils.nullSafeToString(message.payload.get("data"));
            // Gson is used only to check the shape of the data; the null check below also covers
            // Gson returning null for empty input.
            Gson gson = new Gson();
            UIEventJson jsonData;
            try {
                jsonData = gson.fromJson(uiElementsDataJsonString,  UIEventJson.class);
            } catch (JsonParseException ex) {
                Logger.logError(TAG, "elements data could not be parsed");
                return false;
            }
            if(jsonData == null || jsonData.elements == null || jsonData.elements.length <= 0){
                Logger.logError(TAG, "elements cannot be null or empty");
                return false;
            }
            if(message.context == null){
                Logger.logError(TAG, "context is null");
                return false;
            }
            else if(message.context.get("widgetId") == null){
                Logger.logError(TAG, "widget ID cannot be null");
                return false;
            }
        }

        //message is valid
        return true;
    }

    /**
     * Non-static so it can remove itself from the enclosing handler's timerList; it keeps the
     * reply handler and message so it can answer on timeout.
     */
    private class UIMsgTimeOutTimer extends CountDownTimer {

        private final IBridgeResponderCompletionHandler mCompletionHandler;
        private final BridgeMessage mBridgeMessage;
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        private UIMsgTimeOutTimer(long millisInFuture, long countDownInterval, IBridgeResponderCompletionHandler bridgeResponderCompletionHandler, BridgeMessage bridgeMessage) {
            super(millisInFuture, countDownInterval);
            mCompletionHandler = bridgeResponderCompletionHandler;
            mBridgeMessage = bridgeMessage;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //do nothing
        }

        /**
         * Removing itself first makes a later delegate callback find the timer gone and drop its
         * reply, so the timeout error is the only answer.
         */
        @Override
        public void onFinish() {
            timerList.remove(this);
            Logger.logDebug(TAG, "UIMsgTimeOutTimer: timed out");
            mCompletionHandler.complete(mBridgeMessage, null, new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.timeout.getValue(), "UIMsgTimeOutTimer: timed out"));
        }
    }
}
