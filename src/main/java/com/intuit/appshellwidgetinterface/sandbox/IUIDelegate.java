package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;

import java.util.Map;

/**
 * Shows the UI elements a widget asks for in the host's chrome.
 */
public interface IUIDelegate extends IDelegate {
    void displayWidgetElements(String displayName, WidgetElement[] elements, Map<String, Object> context, ICompletionCallback completion);
}
