package com.intuit.appshellwidgetinterface.widget.json;

/**
 * Describes a widget the shell can create (native or web).
 */
public interface IWidgetDescriptor {
}
