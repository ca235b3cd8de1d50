/*
 * Fallback UI delegate. Every request to display widget elements fails its completion callback
 * with a MissingDelegate error in the shell's error domain that names the display, so the page
 * learns nothing was shown.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractUIDelegate;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.intuitappshelllib.AppShellErrorCodes;

import java.util.Map;

/**
 * Used until the host sets its own: the host shows no widget elements.
 */
public class DefaultUIDelegate extends AbstractUIDelegate {
    @Override
    public void displayWidgetElements(String displayName, WidgetElement[] elements, Map<String, Object> context, ICompletionCallback completion) {
        completion.onFailure(new AppShellError(AppShellErrorCodes.AppShellErrorDomain,
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), "No UI delegate to display: " + displayName));
    }
}
