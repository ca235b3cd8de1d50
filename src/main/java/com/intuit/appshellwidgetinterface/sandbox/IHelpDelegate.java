/*
 * Shows help from the data and context maps a widget sends; returns nothing.
 */
package com.intuit.appshellwidgetinterface.sandbox;

import java.util.Map;

/**
 * Shows a help topic.
 */
public interface IHelpDelegate extends IDelegate {
    void showHelp(Map<String, Object> data, Map<String, Object> context);
}
