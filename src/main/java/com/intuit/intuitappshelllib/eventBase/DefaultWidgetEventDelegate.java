package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetEventDelegate;
import com.intuit.intuitappshelllib.Logger;

import java.util.Map;

/**
 * Used until the host sets its own: widget events are only logged.
 */
public class DefaultWidgetEventDelegate extends AbstractWidgetEventDelegate {
    @Override
    public void handleEvent(String eventName, Map<String, Object> data, Map<String, Object> context) {
        Logger.logDebug("DefaultWidgetEventDelegate", "Widget event: " + eventName + " " + data);
    }
}
