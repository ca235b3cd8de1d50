/*
 * Five delegate slots (analytics, logging, authentication, context and A/B testing), each read and
 * replaced through a getter and setter pair; the interface holds no state, so storing the
 * delegates is left to implementors.
 */
package com.intuit.appshellwidgetinterface.sandbox;

/**
 * The delegates a widget may use.
 */
public interface ICoreSandbox {
    IAnalyticsDelegate getAnalyticsDelegate();

    void setAnalyticsDelegate(IAnalyticsDelegate analyticsDelegate);

    ILoggingDelegate getLoggingDelegate();

    void setLoggingDelegate(ILoggingDelegate loggingDelegate);

    IAuthenticationDelegate getAuthenticationDelegate();

    void setAuthenticationDelegate(IAuthenticationDelegate authenticationDelegate);

    IContextDelegate getContextDelegate();

    void setContextDelegate(IContextDelegate contextDelegate);

    IABTestingDelegate getABTestingDelegate();

    void setABTestingDelegate(IABTestingDelegate abTestingDelegate);
}
