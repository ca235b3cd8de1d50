package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.Map;

/**
 * Answers a widget's request for host data.
 */
public interface IAppDataDelegate extends IDelegate {
    void getData(Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion);
}
