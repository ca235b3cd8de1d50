package com.intuit.intuitappshelllib.webshell;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

import java.util.Map;

/**
 * Receives the events and errors the web shell page reports.
 */
public interface IShellEventDelegate {
    void handleShellEvent(String event, Map<String, Object> data, Map<String, Object> extraData);

    void handleShellError(AppShellError error);
}
