package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Marks every delegate a sandbox holds.
 */
public interface IDelegate {
}
