package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;

/**
 * Sends the answer to a bridge message back to the page: a payload, or an error.
 */
public interface IBridgeResponderCompletionHandler {
    void complete(BridgeMessage message, Object payload, AppShellError error);
}
