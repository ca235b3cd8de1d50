/*
 * Receives the outcome of a widget descriptor lookup: either the descriptor that was found or the
 * error explaining why the lookup failed.
 */
package com.intuit.intuitappshelllib.widget.listeners;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;

public interface IWidgetSpecServiceCallback {
    void onSuccess(IWidgetDescriptor descriptor);

    void onFailure(AppShellError error);
}
