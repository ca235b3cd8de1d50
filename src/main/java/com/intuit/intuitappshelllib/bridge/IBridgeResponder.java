package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Answers the messages a page sends through the bridge.
 */
public interface IBridgeResponder {
    void handleMessage(BridgeMessage message, IBridgeResponderCompletionHandler completionHandler);

    void handleError(AppShellError error);
}
