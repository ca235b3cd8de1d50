package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Runs an action a widget asks the host for (e.g. "navigate").
 */
public interface IActionDelegate extends IDelegate {
    void doAction(String action, Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion);
}
