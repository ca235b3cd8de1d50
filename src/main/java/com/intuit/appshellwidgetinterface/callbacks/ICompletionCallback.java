package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;

/**
 * Answer of an asynchronous call: either the result or the error.
 */
public interface ICompletionCallback<T> {
    void onSuccess(T result);

    void onFailure(AppShellError error);
}
