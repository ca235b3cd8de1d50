package com.intuit.intuitappshelllib.bridge.handlers;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Handles the bridge messages of one category through the sandbox's delegates.
 */
public interface IJSMessageHandler {
    void handleMessage(ISandbox sandbox, BridgeMessage message, IBridgeResponderCompletionHandler completionHandler);

    boolean isMessageValid(BridgeMessage message);
}
