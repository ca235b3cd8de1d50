package com.intuit.intuitappshelllib.widget;

import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

/**
 * Finds a widget's descriptor by name.
 */
public interface IWidgetSpecService {
    void getWidgetSpecs(String key, IWidgetSpecServiceCallback callback);
}
