/*
 * Fallback app-data delegate. Every getData call fails its completion callback with a
 * MissingDelegate error in the shell's error domain. A page asking for host data therefore gets an
 * error back rather than no answer.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAppDataDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;

import java.util.Map;

/**
 * Used until the host sets its own: the host has no data to give.
 */
public class DefaultAppDataDelegate extends AbstractAppDataDelegate {
    @Override
    public void getData(Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion) {
        completion.onFailure(new AppShellError(AppShellErrorCodes.AppShellErrorDomain,
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), "No app data delegate"));
    }
}
