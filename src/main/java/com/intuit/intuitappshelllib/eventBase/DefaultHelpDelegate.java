package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.AbstractHelpDelegate;
import com.intuit.intuitappshelllib.Logger;

import java.util.Map;

/**
 * Used until the host sets its own: the topic is only logged.
 */
public class DefaultHelpDelegate extends AbstractHelpDelegate {
    @Override
    public void showHelp(Map<String, Object> data, Map<String, Object> context) {
        Logger.logWarn("DefaultHelpDelegate", "No help delegate to show: " + data);
    }
}
