/*
 * Implements IWidgetDelegate with no members of its own.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.IWidgetDelegate;

public class DefaultWidgetDelegate implements IWidgetDelegate {
}
