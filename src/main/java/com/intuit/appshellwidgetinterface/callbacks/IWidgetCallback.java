package com.intuit.appshellwidgetinterface.callbacks;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.widget.IWidget;

/**
 * Answer of a widget creation or load.
 */
public interface IWidgetCallback {
    void onSuccess(IWidget widget);

    void onFailure(AppShellError error);
}
