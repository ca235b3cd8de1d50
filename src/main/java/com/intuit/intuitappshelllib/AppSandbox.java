package com.intuit.intuitappshelllib;

import com.intuit.appshellwidgetinterface.sandbox.ISandbox;

/**
 * The sandbox a host app creates and hands to AppShell.initialize: one delegate of each kind,
 * defaults unless the host sets its own.
 */
public class AppSandbox extends MobileSandbox {

    public AppSandbox() {
        super();
    }

    /**
     * Starts from the defaults and takes every delegate the given sandbox holds.
     */
    public AppSandbox(ISandbox sandbox) {
        super(sandbox);
    }
}
