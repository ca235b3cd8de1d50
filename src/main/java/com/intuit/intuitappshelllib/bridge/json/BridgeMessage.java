package com.intuit.intuitappshelllib.bridge.json;

import java.util.Map;

/**
 * A message from the page: {category, command, context, payload, callbackID}.
 */
public class BridgeMessage {
    public String category;
    public String command;
    public String callbackID;
    public Map<String, Object> context;
    public Map<String, Object> payload;

    @Override
    public String toString() {
        return "BridgeMessage{category=" + category + ", command=" + command + ", callbackID=" + callbackID + "}";
    }
}
