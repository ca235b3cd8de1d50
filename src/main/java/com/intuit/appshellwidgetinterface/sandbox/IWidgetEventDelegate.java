package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Receives the events a widget raises.
 */
public interface IWidgetEventDelegate extends IDelegate {
    void handleEvent(String eventName, Map<String, Object> data, Map<String, Object> context);
}
