/*
 * Holds one delegate for each service area, such as analytics, authentication, logging, UI and
 * errors, and widgets reach these through ISandbox. The no-argument constructor fills each
 * settable slot with a default. The copying constructor then overlays another sandbox's non-null
 * delegates through merge. Each delegate setter rejects null. When a delegate extends the matching
 * Abstract base, the setter stores a clone bound to this sandbox through setSandbox; any other
 * implementation is stored as passed. Passing one Abstract-based object to two sandboxes therefore
 * gives each sandbox its own copy.
 */
package com.intuit.intuitappshelllib;

import androidx.annotation.NonNull;

import com.intuit.appshellwidgetinterface.sandbox.AbstractABTestingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractActionDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAnalyticsDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAppDataDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractAuthenticationDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractHelpDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractLoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractUIDelegate;
import com.intuit.appshellwidgetinterface.sandbox.AbstractWidgetEventDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IABTestingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IActionDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAnalyticsDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAppDataDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IAuthenticationDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IErrorDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IHelpDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ILoggingDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IPerformanceDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.IUIDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IWidgetDelegate;
import com.intuit.appshellwidgetinterface.sandbox.IWidgetEventDelegate;
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource;
import com.intuit.intuitappshelllib.eventBase.AbstractErrorDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultActionDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAnalyticsDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAppDataDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultAuthenticationDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultContextDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultErrorDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultHelpDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultUIDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultWidgetDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultWidgetEventDelegate;

class MobileSandbox implements ISandbox {

    protected IActionDelegate mActionDelegate;
    protected IAnalyticsDelegate mAnalyticsDelegate;
    protected IAuthenticationDelegate mAuthenticationDelegate;
    protected ILoggingDelegate mLoggingDelegate;
    protected IWidgetEventDelegate mWidgetEventDelegate;
    /**
     * Starts as SHELL; setSource stores any value it is given, null included.
     */
    protected SandboxSource mSource = SandboxSource.SHELL;
    /**
     * Has no setter, and merge does not copy it, so this default stays for the life of the
     * sandbox.
     */
    protected IWidgetDelegate mWidgetDelegate = new DefaultWidgetDelegate();
    protected IContextDelegate mContextDelegate;
    protected IAppDataDelegate mAppDataDelegate;
    protected IHelpDelegate mHelpDelegate;
    protected IPerformanceDelegate mPerformanceDelegate;
    protected IUIDelegate mUIDelegate;
    protected IErrorDelegate mErrorDelegate;
    /**
     * Not set by the constructor, so getABTestingDelegate returns null until it is set or merged
     * in.
     */
    private IABTestingDelegate abTestingDelegate;

    /**
     * Each default goes through its setter, so a default that extends an Abstract base is cloned
     * and bound to this sandbox rather than stored directly.
     */
    public MobileSandbox() {
        // Passes a shared INSTANCE. If it extends AbstractAnalyticsDelegate, the setter stores a
        // clone, so the shared object itself is never bound to this sandbox.
        setAnalyticsDelegate(DefaultAnalyticsDelegate.INSTANCE);
        setAuthenticationDelegate(new DefaultAuthenticationDelegate());
        setContextDelegate(new DefaultContextDelegate());
        setActionDelegate(new DefaultActionDelegate());
        setContextDelegate(new DefaultContextDelegate());
        setLoggingDelegate(new DefaultLoggingDelegate());
        setAppDataDelegate(new DefaultAppDataDelegate());
        setHelpDelegate(new DefaultHelpDelegate());

        setUIDelegate(new DefaultUIDelegate());
        setPerformanceDelegate(new DefaultPerformanceDelegate());
        setWidgetEventDelegate(new DefaultWidgetEventDelegate());
        setErrorDelegate(new DefaultErrorDelegate());
    }

    /**
     * this() runs first, so every default already exists before the null check. A null argument
     * throws IllegalArgumentException.
     */
    public MobileSandbox(ISandbox sandbox) {
        this();

        if (sandbox == null) {
            throw new IllegalArgumentException("Unable to init an MobileSandbox instance with a null sandbox");
        }

        // Replaces the defaults only where the given sandbox has a non-null delegate; the source
        // and the widget delegate keep this sandbox's values.
        merge(sandbox);
    }

    @Override
    public IAnalyticsDelegate getAnalyticsDelegate() {
        return mAnalyticsDelegate;
    }

    @Override
    public void setAnalyticsDelegate(@NonNull IAnalyticsDelegate analyticsDelegate) {
        // The null check comes before the instanceof test, so a null argument always throws
        // instead of falling through to the plain assignment.
        throwExceptionForNullDelegates(analyticsDelegate);

        if(analyticsDelegate instanceof AbstractAnalyticsDelegate) {
            // setSandbox must return the delegate, because its result is what gets stored.
            this.mAnalyticsDelegate = ((AbstractAnalyticsDelegate) analyticsDelegate).clone().setSandbox(this);
        } else {
            this.mAnalyticsDelegate = analyticsDelegate;
        }
    }

    @Override
    public ILoggingDelegate getLoggingDelegate() {
        return mLoggingDelegate;
    }

    @Override
    public void setLoggingDelegate(@NonNull ILoggingDelegate loggingDelegate) {
        throwExceptionForNullDelegates(loggingDelegate);

        if(loggingDelegate instanceof AbstractLoggingDelegate) {
            // If the source is another MobileSandbox, its delegate is already a clone bound to
            // that sandbox; cloning again here gives this sandbox a separate copy bound to itself.
            this.mLoggingDelegate = ((AbstractLoggingDelegate) loggingDelegate).clone().setSandbox(this);
        } else {
            this.mLoggingDelegate = loggingDelegate;
        }
    }

    @Override
    public IWidgetEventDelegate getWidgetEventDelegate() {
        return mWidgetEventDelegate;
    }

    @Override
    public void setWidgetEventDelegate(@NonNull IWidgetEventDelegate widgetEventDelegate) {
        throwExceptionForNullDelegates(widgetEventDelegate);

        if(widgetEventDelegate instanceof AbstractWidgetEventDelegate) {
            this.mWidgetEventDelegate = ((AbstractWidgetEventDelegate) widgetEventDelegate).clone().setSandbox(this);
        } else {
            this.mWidgetEventDelegate = widgetEventDelegate;
        }
    }

    @Override
    public IActionDelegate getActionDelegate() {
        return mActionDelegate;
    }

    @Override
    public void setActionDelegate(@NonNull IActionDelegate actionDelegate) {
        throwExceptionForNullDelegates(actionDelegate);

        if(actionDelegate instanceof AbstractActionDelegate) {
            this.mActionDelegate = ((AbstractActionDelegate) actionDelegate).clone().setSandbox(this);
        } else {
            this.mActionDelegate = actionDelegate;
        }
    }

    @Override
    public IUIDelegate getUIDelegate() {
        return mUIDelegate;
    }

    @Override
    public void setUIDelegate(@NonNull IUIDelegate uiDelegate) {
        // The no-argument constructor sets this slot to DefaultUIDelegate, and merge may replace
        // it through this same path.
        throwExceptionForNullDelegates(uiDelegate);

        if(uiDelegate instanceof AbstractUIDelegate) {
            this.mUIDelegate = ((AbstractUIDelegate) uiDelegate).clone().setSandbox(this);
        } else {
            this.mUIDelegate = uiDelegate;
        }
    }

    @Override
    public IHelpDelegate getHelpDelegate() {
        return mHelpDelegate;
    }

    @Override
    public void setHelpDelegate(@NonNull IHelpDelegate helpDelegate) {
        throwExceptionForNullDelegates(helpDelegate);

        if(helpDelegate instanceof AbstractHelpDelegate) {
            this.mHelpDelegate = ((AbstractHelpDelegate) helpDelegate).clone().setSandbox(this);
        } else {
            this.mHelpDelegate = helpDelegate;
        }
    }

    @Override
    public IAppDataDelegate getAppDataDelegate() {
        return mAppDataDelegate;
    }

    @Override
    public void setAppDataDelegate(@NonNull IAppDataDelegate appDataDelegate) {
        throwExceptionForNullDelegates(appDataDelegate);

        if(appDataDelegate instanceof AbstractAppDataDelegate) {
            this.mAppDataDelegate = ((AbstractAppDataDelegate) appDataDelegate).clone().setSandbox(this);
        } else {
            this.mAppDataDelegate = appDataDelegate;
        }
    }

    @Override
    public IAuthenticationDelegate getAuthenticationDelegate() {
        return mAuthenticationDelegate;
    }

    @Override
    public void setAuthenticationDelegate(@NonNull IAuthenticationDelegate authenticationDelegate) {
        throwExceptionForNullDelegates(authenticationDelegate);

        if(authenticationDelegate instanceof AbstractAuthenticationDelegate) {
            this.mAuthenticationDelegate = ((AbstractAuthenticationDelegate) authenticationDelegate).clone().setSandbox(this);
        } else {
            this.mAuthenticationDelegate = authenticationDelegate;
        }
    }

    @Override
    public IPerformanceDelegate getPerformanceDelegate() {
        return mPerformanceDelegate;
    }

    @Override
    public void setPerformanceDelegate(@NonNull IPerformanceDelegate performanceDelegate) {
        throwExceptionForNullDelegates(performanceDelegate);

        if(performanceDelegate instanceof AbstractPerformanceDelegate) {
            this.mPerformanceDelegate = ((AbstractPerformanceDelegate) performanceDelegate).clone().setSandbox(this);
        } else {
            this.mPerformanceDelegate = performanceDelegate;
        }
    }

    @Override
    public IErrorDelegate getErrorDelegate() {
        return mErrorDelegate;
    }

    @Override
    public void setErrorDelegate(@NonNull IErrorDelegate errorDelegate) {
        throwExceptionForNullDelegates(errorDelegate);

        // The error base class comes from this library's eventBase package, while the other
        // Abstract bases come from the sandbox interface package.
        if(errorDelegate instanceof AbstractErrorDelegate) {
            this.mErrorDelegate = ((AbstractErrorDelegate) errorDelegate).clone().setSandbox(this);
        } else {
            this.mErrorDelegate = errorDelegate;
        }
    }

    @Override
    public SandboxSource getSource() {
        return mSource;
    }

    @Override
    public void setSource(SandboxSource source){
        mSource = source;
    }

    @Override
    public IWidgetDelegate getWidgetDelegate() { return mWidgetDelegate; }

    @Override
    public IContextDelegate getContextDelegate() { return mContextDelegate; }

    @Override
    public void setContextDelegate(@NonNull IContextDelegate contextDelegate) {
        throwExceptionForNullDelegates(contextDelegate);

        if(contextDelegate instanceof AbstractContextDelegate) {
            this.mContextDelegate = ((AbstractContextDelegate) contextDelegate).clone().setSandbox(this);
        } else {
            this.mContextDelegate = contextDelegate;
        }
    }

    @Override
    public IABTestingDelegate getABTestingDelegate() {
        return abTestingDelegate;
    }

    @Override
    public void setABTestingDelegate(IABTestingDelegate abTestingDelegate) {
        // Rejects null even though the parameter carries no @NonNull annotation.
        throwExceptionForNullDelegates(abTestingDelegate);
        if(abTestingDelegate instanceof AbstractABTestingDelegate) {
            this.abTestingDelegate = ((AbstractABTestingDelegate) abTestingDelegate).clone().setSandbox(this);
        } else {
            this.abTestingDelegate = abTestingDelegate;
        }
    }


    /**
     * Copies each non-null delegate from the source sandbox, mostly through the setters, so
     * Abstract-based delegates are cloned and rebound here. Null delegates in the source leave the
     * current values in place.
     */
    public void merge(ISandbox srcSandbox) {
        // The direct assignment is followed by the setter call below. For an Abstract-based action
        // delegate the net result is the setter's clone; for any other implementation it is the
        // same object.
        mActionDelegate = srcSandbox.getActionDelegate() != null ? srcSandbox.getActionDelegate() : mActionDelegate;

        if(srcSandbox.getActionDelegate() != null) {
            setActionDelegate(srcSandbox.getActionDelegate());
        }

        if(srcSandbox.getAnalyticsDelegate() != null) {
            setAnalyticsDelegate(srcSandbox.getAnalyticsDelegate());

        }

        if(srcSandbox.getAuthenticationDelegate() != null) {
            setAuthenticationDelegate(srcSandbox.getAuthenticationDelegate());
        }

        if(srcSandbox.getContextDelegate() != null) {
            setContextDelegate(srcSandbox.getContextDelegate());
        }

        if(srcSandbox.getLoggingDelegate() != null) {
            setLoggingDelegate(srcSandbox.getLoggingDelegate());
        }

        if(srcSandbox.getAppDataDelegate() != null) {
            setAppDataDelegate(srcSandbox.getAppDataDelegate());
        }

        if(srcSandbox.getHelpDelegate() != null) {
            setHelpDelegate(srcSandbox.getHelpDelegate());
        }

        // The UI delegate follows the same pattern: it is assigned directly, then passed through
        // setUIDelegate, which clones it when it extends AbstractUIDelegate.
        mUIDelegate = srcSandbox.getUIDelegate() != null ? srcSandbox.getUIDelegate() : mUIDelegate;

        if(srcSandbox.getUIDelegate() != null) {
            setUIDelegate(srcSandbox.getUIDelegate());
        }

        // The error delegate is first stored as the same object and is only cloned and bound by
        // setErrorDelegate further down, after the performance and widget-event delegates.
        mErrorDelegate = srcSandbox.getErrorDelegate() != null ? srcSandbox.getErrorDelegate() : mErrorDelegate;

        if(srcSandbox.getPerformanceDelegate() != null) {
            setPerformanceDelegate(srcSandbox.getPerformanceDelegate());
        }

        if(srcSandbox.getWidgetEventDelegate() != null) {
            setWidgetEventDelegate(srcSandbox.getWidgetEventDelegate());
        }

        if(srcSandbox.getErrorDelegate() != null) {
            setErrorDelegate(srcSandbox.getErrorDelegate());
        }

        // The AB testing delegate is assigned directly without its setter. An
        // AbstractABTestingDelegate from the source is kept as the same object, not cloned and not
        // rebound to this sandbox.
        abTestingDelegate = srcSandbox.getABTestingDelegate() != null ? srcSandbox.getABTestingDelegate() : abTestingDelegate;

    }

    /**
     * Shared null guard for all delegate setters, typed on the common IDelegate interface.
     */
    private void throwExceptionForNullDelegates(IDelegate delegate) {
        if(delegate == null) {
            throw new IllegalArgumentException("A delegate can only be set to a non-null value");
        }
    }
}
