package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.sandbox.AbstractAuthenticationDelegate;

/**
 * The sandbox's authentication delegate; the hydration headers come from the host's
 * IShellAuthClientDelegate.
 */
public class DefaultAuthenticationDelegate extends AbstractAuthenticationDelegate {
}
