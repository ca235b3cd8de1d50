package com.intuit.appshellwidgetinterface.sandbox;

/**
 * Full Sandbox Interface exposing all delegate getters and setters, for AppShell and testing tool clients. Widgets should always use ICoreSandbox instead.
 *
 * The concept of the Sandbox is that it acts as the central Interface between the Widget and the AppShell regardless
 * of the actual platform on which the Widget is targeted.
 */

public interface ISandbox extends ICoreSandbox {
    

    /*
     * Sandbox - Sub Delegates
     */
    IAppDataDelegate getAppDataDelegate();

    /**
     * Setters let the host or a testing tool replace a delegate. The getters return whatever was
     * set last.
     */
    void setAppDataDelegate(IAppDataDelegate appDataDelegate);

    IWidgetEventDelegate getWidgetEventDelegate();

    void setWidgetEventDelegate(IWidgetEventDelegate widgetEventDelegate);

    IActionDelegate getActionDelegate();

    void setActionDelegate(IActionDelegate actionDelegate);

    /**
     * Unlike the other delegates, this one is declared here with a getter only.
     */
    IWidgetDelegate getWidgetDelegate();

    IPerformanceDelegate getPerformanceDelegate();

    void setPerformanceDelegate(IPerformanceDelegate performanceDelegate);

    IErrorDelegate getErrorDelegate();

    void setErrorDelegate(IErrorDelegate errorDelegate);

    IUIDelegate getUIDelegate();

    void setUIDelegate(IUIDelegate uiDelegate);

    IHelpDelegate getHelpDelegate();

    void setHelpDelegate(IHelpDelegate helpDelegate);

    /**
     * Allow the host to define what source is currently associated with this Widget.  This can assist with behaviors that may change
     * based on whether the Widget is provisioned and launched via NativeHost, SDK, or through some other mechanism.  Note, that what is
     * stored in the source is at the discretion of the caller, but will typically be determined by the host on initialization of the Widget.
     * @Returns sandboxSource - The set sandbox source for the current Widget.
     */
    SandboxSource getSource();

    /**
     * Allow the host to define what source is currently associated with this Widget.  This can assist with behaviors that may change
     * based on whether the Widget is provisioned and launched via NativeHost, SDK, or through some other mechanism.  Note, that what is
     * stored in the source is at the discretion of the caller, but will typically be determined by the host on initialization of the Widget.
     * @param sandboxSource - The set sandbox source by the host for the current Widget.
     */
    void setSource(SandboxSource sandboxSource);
}
