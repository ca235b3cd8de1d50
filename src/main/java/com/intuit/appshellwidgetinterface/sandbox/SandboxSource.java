package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Who set up a sandbox: the shell itself or a widget's screen.
 */
public enum SandboxSource {
    SHELL,
    WIDGET
}
