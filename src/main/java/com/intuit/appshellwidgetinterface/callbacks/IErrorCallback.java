/*
 * Receives only an AppShellError; WidgetElement.performAction passes one to its delegate.
 */
package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

public interface IErrorCallback {
    void errorOccurred(AppShellError error);
}
