/*
 * Fallback action delegate. Every doAction call fails its completion callback with a
 * MissingDelegate error in the shell's error domain, naming the requested action. The caller
 * therefore always gets an error reply rather than none.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractActionDelegate;
import com.intuit.intuitappshelllib.AppShellErrorCodes;

import java.util.Map;

/**
 * Used until the host sets its own: no action is supported.
 */
public class DefaultActionDelegate extends AbstractActionDelegate {
    @Override
    public void doAction(String action, Map<String, Object> data, Map<String, Object> context, ICompletionCallback completion) {
        completion.onFailure(new AppShellError(AppShellErrorCodes.AppShellErrorDomain,
                AppShellErrorCodes.AppShellErrorCode.MissingDelegate.getValue(), "No action delegate for: " + action));
    }
}
