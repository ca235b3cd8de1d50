package com.intuit.intuitappshelllib.bridge;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Outcome of a JavaScript promise run in the page: its result, or an error.
 */
public interface IPromiseCallback {
    void callback(Object response, AppShellError error);
}
