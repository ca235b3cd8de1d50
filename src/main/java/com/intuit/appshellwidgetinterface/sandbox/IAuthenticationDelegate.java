package com.intuit.appshellwidgetinterface.sandbox;

/**
 * The host's sign-in; web sessions are hydrated only when the sandbox has one.
 */
public interface IAuthenticationDelegate extends IDelegate {
}
