/*
 * Answers context-category requests for host app, server and realm information by asking the
 * sandbox's context delegate. handleMessage validates first and checks for the delegate second,
 * then branches on the command: host app and server info are read synchronously and sent back as
 * maps, while realm info is fetched through an asynchronous callback. No payload is read, so
 * isMessageValid checks only the message, its category and its command.
 */
package com.intuit.intuitappshelllib.bridge.handlers;

import android.content.Context;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.MessageCommand;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This handler is the default for Context messages.
 */
public class ContextMessageHandler implements IJSMessageHandler {

    private static final String TAG = "ContextMessageHandler";

    /**
     * Handles various context messages eg, Get application information, Get realm information.
     *
     * @param sandbox                          the instance of sandbox {@link com.intuit.appshellwidgetinterface.sandbox.ISandbox}
     * @param bridgeMessage                    The message received from the caller.
     * @param bridgeResponderCompletionHandler The completion handler to respond to the caller.
     *
     */
    public void handleMessage(ISandbox sandbox, final BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler bridgeResponderCompletionHandler) {

        // Validation runs before the delegate check here, the reverse of the other handlers, so an
        // invalid message gets InvalidMessage even when no delegate exists; the ternary keeps the
        // error text from dereferencing a null message.
        if (!isMessageValid(bridgeMessage)) {
            bridgeResponderCompletionHandler.complete(bridgeMessage,
                    null,
                    new AppShellError("com.intuit.IntuitShell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(),
                            "Invalid Message" + (bridgeMessage != null ? bridgeMessage.toString() : "")));
            return;
        }

        if (sandbox == null || sandbox.getContextDelegate() == null) {
            bridgeResponderCompletionHandler.complete(bridgeMessage,
                    null,
                    new AppShellError("com.intuit.IntuitShell.bridge",
                            AppShellErrorCodes.BridgeErrorCode.MissingDelegate.getValue(),
                            "Context Delegate not found"));
            return;
        }

        if (MessageCommand.getHostAppInfo.name().equals(bridgeMessage.command)) {
            IContextDelegate.HostAppInfo info = sandbox.getContextDelegate().getHostAppInfo();
            // A null info is answered as an empty map with no error rather than as a failure; the
            // raw Map cast lets the result of toMap be assigned to Map<String, Object> under the
            // suppressed unchecked warning.
            @SuppressWarnings("unchecked") Map<String, Object> payloadMap = info == null ? new HashMap() : (Map) info.toMap();
            bridgeResponderCompletionHandler.complete(bridgeMessage, payloadMap, null);

        } else if (MessageCommand.getServerInfo.name().equals(bridgeMessage.command)) {
            IContextDelegate.ServerInfo info = sandbox.getContextDelegate().getServerInfo();
            @SuppressWarnings("unchecked") Map<String, Object> payloadMap = info == null ? new HashMap() : (Map) info.toMap();
            bridgeResponderCompletionHandler.complete(bridgeMessage, payloadMap, null);
        } else if (MessageCommand.getRealmInfo.name().equals(bridgeMessage.command)) {
            // Realm info arrives through a callback, so handleMessage returns before the reply is
            // sent; the reply goes out when the delegate calls onSuccess or onFailure.
            sandbox.getContextDelegate().getRealmInfoAsync(new ICompletionCallback<IContextDelegate.RealmInfo>() {
                @Override
                public void onSuccess(IContextDelegate.RealmInfo response) {
                    // A successful call with no realm info is still reported as an error, with the
                    // shell domain and AppShellErrorCode.MissingDelegate, alongside an empty map.
                    if (response == null) {
                        AppShellError error = new AppShellError("com.intuit.IntuitShell.shell", AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), "No realm info returned from IContextDelegate.");
                        bridgeResponderCompletionHandler.complete(bridgeMessage, new HashMap(), error);
                        return;
                    }
                    bridgeResponderCompletionHandler.complete(bridgeMessage, response.toMap(), null);
                }

                @Override
                public void onFailure(AppShellError error) {
                    // The delegate's error is passed through unchanged, with an empty map as the
                    // response.
                    bridgeResponderCompletionHandler.complete(bridgeMessage, new HashMap(), error);
                }
            });

        } else {
            // Any other command gets a widget-domain error whose text embeds the message's string
            // form, together with an empty map.
            Context context = ConfigManager.getInstance().getAppContext();
            final String errorMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
            final AppShellError error = new AppShellError("com.intuit.IntuitShell.widget",
                    AppShellErrorCodes.WidgetErrorCode.Error.getValue(),
                    errorMessage);
            bridgeResponderCompletionHandler.complete(bridgeMessage,
                    new HashMap(),
                    error);
        }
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

        // Category must equal the name of MessageCategory.context; a null category fails because
        // the comparison is called on the enum name.
        String messageCategory = bridgeMessage.category;
        if (!MessageCategory.context.name().equals(messageCategory)) {
            Logger.logError(TAG, "wrong message category");
            return false;
        }

        String messageCommand = bridgeMessage.command;
        // The command must name one of the three commands handled above; for example category
        // context with command getData fails here.
        if (!MessageCommand.getHostAppInfo.name().equals(messageCommand)
                && !MessageCommand.getServerInfo.name().equals(messageCommand)
                && !MessageCommand.getRealmInfo.name().equals(messageCommand)) {
            Logger.logError(TAG, "Wrong command");
            return false;
        }

        return true;
    }
}
