package com.intuit.appshellwidgetinterface.widget.json;

/**
 * A native widget as a plugin's "widgets" entry gives it.
 */
public class WidgetDescriptor implements IWidgetDescriptor {
    public String id;
    public String version;
}
