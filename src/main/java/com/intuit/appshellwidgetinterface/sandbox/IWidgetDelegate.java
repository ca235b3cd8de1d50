/*
 * Delegate interface declaring no methods beyond those of IDelegate.
 */
package com.intuit.appshellwidgetinterface.sandbox;

public interface IWidgetDelegate extends IDelegate {
}
