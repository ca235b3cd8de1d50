package com.intuit.appshellwidgetinterface.widget;

/**
 * A widget the shell created or loads.
 */
public interface IWidget {
    String getWidgetId();

    String getWidgetVersion();
}
