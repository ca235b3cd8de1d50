/*
 * Central singleton that wires a host app's sandbox, configuration and plugins into a widget and
 * web-session runtime. initialize must run first: it loads the config, wraps the given sandbox in
 * a MobileSandbox, hands it to the shared WebSessionManager and builds the perf-monitor module.
 * loadShellConfiguration then replaces the PluginManager and pushes its extensions, grouped by
 * namespace, to the ExtensionHandlerManager. Widget creation resolves a name or path to a
 * descriptor through WidgetFactory, builds a sandbox per widget and reports through the caller's
 * callback. Entry points that need the sandbox fail with MissingSandbox until initialize has run,
 * and unInitialize drops the singleton so the next getInstance starts with fresh managers.
 */
package com.intuit.intuitappshelllib;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.IContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.SandboxSource;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.json.IWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WebWidgetDescriptor;
import com.intuit.appshellwidgetinterface.widget.json.WidgetDescriptor;
import com.intuit.intuitappshelllib.AppDynamics.AppDynamicsRT;
import com.intuit.intuitappshelllib.HostAppState.BackgroundManager;
import com.intuit.intuitappshelllib.analytics.AnalyticsFilterManager;
import com.intuit.intuitappshelllib.analytics.IAnalyticsFilter;
import com.intuit.intuitappshelllib.config.AppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.eventBase.DefaultLoggingDelegate;
import com.intuit.intuitappshelllib.eventBase.DefaultPerformanceDelegate;
import com.intuit.intuitappshelllib.extensionaction.BridgedExtensionActionManager;
import com.intuit.intuitappshelllib.extensionaction.IBridgedExtensionDelegate;
import com.intuit.intuitappshelllib.extensions.ExtensionHandlerManager;
import com.intuit.intuitappshelllib.extensions.IExtensionHandler;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebSessionConfig;
import com.intuit.intuitappshelllib.hydration.WebSessionManager;
import com.intuit.intuitappshelllib.perfmon.BasicPerfMonModule;
import com.intuit.intuitappshelllib.perfmon.IPerfMonModule;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.plugin.AppShellConfig;
import com.intuit.intuitappshelllib.plugin.PluginConfig;
import com.intuit.intuitappshelllib.util.AnalyticsHelper;
import com.intuit.intuitappshelllib.util.BaseViewContextDelegate;
import com.intuit.intuitappshelllib.util.FeatureFlag;
import com.intuit.intuitappshelllib.widget.WidgetFactory;
import com.intuit.intuitappshelllib.widget.listeners.IWidgetSpecServiceCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main AppShell singleton
 */

public class AppShell
{
    private static final String TAG = "AppShell";
    /**
     * Lazily created by getInstance and reset to null by unInitialize; package-visible, so
     * same-package code can reach it directly.
     */
    static AppShell    sAppShell;

    /**
     * The sandbox exactly as passed to initialize, kept unwrapped for getAppSandbox; widgets and
     * web sessions use mobileSandbox instead.
     */
    private ISandbox appSandbox;
    /**
     * Static and set by initialize, so it is null before that; this is why the widget success path
     * checks it before use.
     */
    public static IPerfMonModule sPerfMonModuleInstance;
    /**
     * Static, so it outlives unInitialize and is shared with any later instance.
     */
    private static FeatureFlag featureFlag = new FeatureFlag();


    /**
     * The perf log goes to <external storage>/AppShell0/perfmon/performancetracking.json, and the
     * module is given 10 as its checkpoint limit.
     */
    private static final String PERFMON_DIRECTORY = "perfmon";
    private static final String PERFMON_FILE_NAME = "performancetracking.json";
    private static final int PERFMON_MAX_CHECKPOINTS = 10;

    public boolean polyfillLoadingWidget = false;



    /**
     * constructors and initialization
     */
    private AppShell()
    {
    }


    /**
     * Creates the instance on the first call and returns that same one until unInitialize clears
     * it.
     */
    public static AppShell getInstance() {
        if (sAppShell == null) {
            sAppShell = new AppShell();
        }
        return sAppShell;
    }

    /**
     * Order matters: web sessions are torn down before the config is destroyed, handlers are told
     * their extensions are gone, and only then is the singleton dropped. The managers are fields
     * of this instance, so they go with it and the next getInstance builds new ones. Does nothing
     * when the singleton is already null.
     */
    public void unInitialize() {
        if (sAppShell != null) {
            if(mWebSessionManager != null) {
                mWebSessionManager.unInitialize();
            }
            ConfigManager.destroyInstance();
            mExtensionHandlerManager.notifyExtensionsRemoved();
            sAppShell = null;
        }
    }

    /**
     * Tears down only the web sessions and keeps config, plugins and handlers; prepareWebSession
     * calls it before building new sessions.
     */
    public void clearWebSessions() {
        if (sAppShell != null) {
            if(mWebSessionManager != null) {
                mWebSessionManager.unInitialize();
            }
        }
    }


    public AppShellContext getShellContext()
    {
        return shellContext;
    }
    /**
     * Stays null, or keeps its earlier value, when initialize gets a config with no locale.
     */
    private AppShellContext shellContext;
    /**
     * Wrapper built from the host sandbox in initSandbox; null until initialize, and each widget
     * sandbox is built from it.
     */
    private MobileSandbox mobileSandbox;

    private IShellAuthClientDelegate shellAuthClientDelegate;
    /**
     * Listener made by the most recent registerBackgroundManager call, kept so
     * unRegisterBackgroundManager can remove it.
     */
    private BackgroundManager.Listener listener = null;

    private boolean isParallelWebsessionMode = false;
    /**
     * Steps run in order: ConfigManager gets the config before the log level is set, and
     * initSandbox must build mobileSandbox before it is handed to the web-session manager. The
     * web-session manager is registered as the handler for the "webSessions" namespace. The
     * perf-tracking flag is read here, so setPerfTracking only takes effect if called earlier. The
     * whole run is timed as the AppShellInitialize event.
     */
    public void initialize(AppConfig config, ISandbox sandbox)
    {
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("AppShellInitialize", config));
        ConfigManager.getInstance().initConfig(config);

        Logger.setLogLevel(config.logLevel);
        Logger.logInfo(TAG, "initialize : Starting App Shell...");
        if (config.locale != null)
        {
            shellContext = new AppShellContext(config.locale);
        }
        appSandbox = sandbox;
        initSandbox(sandbox);

        mWebSessionManager.setSandbox(mobileSandbox);
        AppDynamicsRT.getInstance().createAppDynamicsRTItemQueue();

        // Goes through getInstance, which is this same object when initialize was called on the
        // singleton.
        getInstance().registerExtensionHandler("webSessions", mWebSessionManager);

        // Environment.getExternalStorageDirectory() is the shared external storage root, so the
        // directory is <root>/AppShell0/perfmon.
        File performanceTrackingFile = new File(Environment.getExternalStorageDirectory() + "/AppShell0", PERFMON_DIRECTORY);
        sPerfMonModuleInstance = BasicPerfMonModule.createInstance(performanceTrackingFile, PERFMON_FILE_NAME, PERFMON_MAX_CHECKPOINTS, getPerfTracking(), mobileSandbox);

        AnalyticsHelper.trackEvent("IntuitAppShell.initialized", new HashMap<>(), null);
        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("AppShellInitialize", config));

    }

    /**
     * loads a shell configuration object into AppShell
     * @param config AppShell configuration
     * @throws IllegalArgumentException if config is null
     */
    public void loadShellConfiguration( AppShellConfig config ) throws IllegalArgumentException
    {
        // Discards the previous PluginManager and sends handlers a removal notice before the new
        // plugins are registered, so the new set arrives after the old one is withdrawn. A null
        // config is rejected with IllegalArgumentException.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("LoadShellConfiguration", config));

        //ensure we have good configuration
        if ( config == null )
        {
            throw new IllegalArgumentException("Must provide a valid AppShellCoreConfig object to load");
        }

        //remove old plugins
        mPluginManager = new PluginManager();
        mExtensionHandlerManager.notifyExtensionsRemoved();

        registerPlugins(config.pluginsConfig);

        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(BaseMetricUtils.INSTANCE.createEvent("LoadShellConfiguration", config));
    }


    /**
     * The PluginManager registers the plugins and groups their extensions by namespace; that map
     * is then passed to the handler manager so registered handlers can be notified.
     */
    private void registerPlugins(List<PluginConfig> plugins)
    {
        // Throws IllegalStateException if there is no PluginManager.
        if(getPluginManager() == null)
        {
            throw new IllegalStateException("Must call loadShellConfiguration before registerPlugins");
        }

        Map<String, List<JsonObject>> extensionsByNamespace = getPluginManager().registerPlugins(plugins);
        mExtensionHandlerManager.notifyExtensionHandlers(extensionsByNamespace);
    }

    /**
     * Parses the JSON with Gson into an AppShellConfig; a null or empty string makes Gson return
     * null, which the other overload rejects with IllegalArgumentException, while malformed JSON
     * throws Gson's JsonSyntaxException.
     */
    public void loadShellConfiguration(String asciiJsonConfig) throws IllegalArgumentException
    {
        loadShellConfiguration(new Gson().fromJson(asciiJsonConfig, AppShellConfig.class));
    }

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    private void initSandbox(ISandbox sandbox)
    {
        // Wraps the host sandbox so the shell and its widgets work with a MobileSandbox.
        mobileSandbox = new MobileSandbox(sandbox);

       // wrap the default logging delegate so it is bound to this sandbox
        if (mobileSandbox.getLoggingDelegate() instanceof DefaultLoggingDelegate) {
            mobileSandbox.setLoggingDelegate(new DefaultLoggingDelegate((DefaultLoggingDelegate)mobileSandbox.getLoggingDelegate(), mobileSandbox));
        }
    }

    /**
     * Uses a completion handler that only logs the outcome, for callers that need no result.
     */
    public void prepareWebSession() {
        prepareWebSession(getWebSessionCompletionHandler());
    }

    /**
     * Clears existing sessions synchronously, then snapshots the manager's session configs on an
     * AsyncTask background thread and prepares them there. If the manager reports no configs, a
     * null array is passed on. The callback may therefore run off the main thread.
     */
    public void prepareWebSession(final ICompletionCallback<List<AppShellError>> completionCallback) {
        clearWebSessions();
        new AsyncTask<Void, Void, Void>() {

            // Stays null when getWebSessions() returns null.
            public WebSessionConfig[] configs;

            @Override protected Void doInBackground(Void... params) {
                if (mWebSessionManager.getWebSessions()  != null) {
                    // Sizing the array exactly makes toArray fill and return this same array; for
                    // example, 3 configs give a 3-slot array.
                    configs = new WebSessionConfig[mWebSessionManager.getWebSessions().size()];
                    configs = mWebSessionManager.getWebSessions().toArray(configs);
                }
                prepareWebSession(configs,completionCallback);
                return null;
            }

        }.execute();
    }

    /**
     * Fails the callback with MissingSandbox before initialize has run; otherwise the manager
     * prepares the given configs and reports through the callback.
     */
    public void prepareWebSession(WebSessionConfig[] webSessionToPrepare, final ICompletionCallback<List<AppShellError>> completionCallback) {
        if (mobileSandbox == null) {
            completionCallback.onFailure(new AppShellError(AppShellErrorCodes.AppShellErrorDomain,
                                                            AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(),
                                                            "No sandbox available"));
        } else {
            mWebSessionManager.prepareWebSessions(webSessionToPrepare, completionCallback);
        }
    }
    /**
     * creates a widget for the given base widget id and locale
     * @param baseWidgetId The base widget Id
     * @param widgetLocale The locale to use for getting the widgets localized values
     * @param sandbox ISandbox applicable for this widget only
     * @param createWidgetCallback   set this if you want to be notified about widget creation success or failure
     */
    public void createWidget(String baseWidgetId, String widgetLocale, ISandbox sandbox, IWidgetCallback createWidgetCallback) {

        // The widget id is the base id, an @ and the locale: base "search" with locale "en_US"
        // gives "search@en_US", and a null or empty locale gives "search@" with the @ kept.
        String widgetId = baseWidgetId + "@";
        if (widgetLocale != null && widgetLocale.length() > 0) {
            widgetId = widgetId + widgetLocale;
        }

        createWidget(widgetId, sandbox, createWidgetCallback);
    }

    public void createWidget(String baseWidgetId, String widgetLocale, IWidgetCallback createWidgetCallback) {
        // Same as the four-argument form with no sandbox override.
        createWidget(baseWidgetId, widgetLocale, null, createWidgetCallback);
    }

    /**
     * creates a widget using the specified widget name
     * @param widgetName Name of the widget to create
     * @param sandboxOverride ISandbox applicable for this widget only
     * @param createWidgetCallback   set this if you want to be notified about widget creation success or failure
     */
    public void createWidget( String widgetName,
                              final ISandbox sandboxOverride,
                              final IWidgetCallback createWidgetCallback )
    {
        // Timed as CreateAndLoadWidget. Returns early with MissingSandbox before initialize;
        // otherwise WidgetFactory fetches the descriptor asynchronously, the descriptor overload
        // builds it with the same override and callback, and fetch errors go straight to the
        // callback.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CreateAndLoadWidget", widgetName));
        if (mobileSandbox == null)
        {
            createWidgetCallback.onFailure( new AppShellError( AppShellErrorCodes.AppShellErrorDomain,
                    AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(), "No sandbox available" ) );
            return;
        }

        mWidgetFactory.fetchWidgetConfig(widgetName, new IWidgetSpecServiceCallback() {
            @Override
            public void onSuccess(IWidgetDescriptor config) {
                AppShell.this.createWidget(config,  sandboxOverride, createWidgetCallback);
            }

            @Override
            public void onFailure(AppShellError error) {
                createWidgetCallback.onFailure(error);
            }
        });

    }

    /**
     * creates a widget using the bridged widget path e.g: Widgets/Search
     * @param widgetPath bridged widget path
     * @param createWidgetCallback   set this if you want to be notified about widget creation success or failure
     */
    public void createWidgetByPath(String widgetPath, IWidgetCallback createWidgetCallback) {
        // Resolves the path through the current PluginManager's ExtensionManager, so the result
        // depends on the plugins from the last loaded configuration; a null or empty result fails
        // with ResolvePathFailed.
        String widgetName = getExtensionManager().resolvePath(widgetPath);

        if (!TextUtils.isEmpty(widgetName)) {
            createWidget(widgetName, createWidgetCallback);
        } else {
            createWidgetCallback.onFailure( new AppShellError( AppShellErrorCodes.AppShellErrorDomain,
                    AppShellErrorCodes.AppShellErrorCode.ResolvePathFailed.getValue(), "couldn't resolve path" ) );
        }
    }

    /**
     * creates a widget using the specified widget name
     * @param widgetName Name of the widget to create
     * @param createWidgetCallback   set this if you want to be notified about widget creation success or failure
     */
    public void createWidget(String widgetName, IWidgetCallback createWidgetCallback) {
        // The cast picks the ISandbox overload; a bare null would match both it and the
        // String-locale overload and would not compile.
        createWidget(widgetName, (ISandbox) null, createWidgetCallback);
    }


    /**
     * creates a widget using the specified widget descriptor
     * @param widgetConfig widget descriptor
     * @param sandboxOverride ISandbox applicable for this widget only
     * @param createWidgetCallback   set this if you want to be notified about widget creation success or failure
     */
    @Deprecated
    public void createWidget( final IWidgetDescriptor widgetConfig,
                              final ISandbox sandboxOverride,
                              final @NonNull IWidgetCallback createWidgetCallback) {
        
        // Captured before any work, so the perf event spans from this call to widget success.
        final Long startTime = System.currentTimeMillis();
        Logger.logInfo(AppShell.class.getSimpleName(), "Creating widget from config: " + widgetConfig);
        
        //NOTE: each widget gets its own copy of the shell sandbox
        if ( mobileSandbox == null )
        {
            createWidgetCallback.onFailure( new AppShellError( AppShellErrorCodes.AppShellErrorDomain,
                    AppShellErrorCodes.AppShellErrorCode.MissingSandbox.getValue(), "No sandbox available" ) );
            return;
        }
        
        // Built from the shell sandbox; the merge, setSource, setContextDelegate and
        // setLoggingDelegate calls below act on this object, not on mobileSandbox.
        MobileSandbox widgetSandbox = new MobileSandbox(mobileSandbox);
        if ( sandboxOverride != null )
            widgetSandbox.merge(sandboxOverride);
        widgetSandbox.setSource(SandboxSource.WIDGET);
        
        //Set a BaseViewContextDelegate:
        String id = null;
        // Only WidgetDescriptor and WebWidgetDescriptor supply an id and version; any other
        // descriptor type leaves both null in the WidgetInfo.
        if (widgetConfig instanceof WidgetDescriptor)
            id = ((WidgetDescriptor)widgetConfig).id;
        else if ( widgetConfig instanceof WebWidgetDescriptor )
            id = (((WebWidgetDescriptor)widgetConfig).id);

        String version = null;
        if (widgetConfig instanceof  WidgetDescriptor)
            version = ((WidgetDescriptor)widgetConfig).version;
        else if ( widgetConfig instanceof WebWidgetDescriptor )
            version = (((WebWidgetDescriptor)widgetConfig).version);

        IContextDelegate.WidgetInfo widgetInfo = new IContextDelegate.WidgetInfo(id, version);

        // Wraps the sandbox's current context delegate together with the widget's id and version.
        widgetSandbox.setContextDelegate(new BaseViewContextDelegate(widgetSandbox.getContextDelegate(), widgetInfo));

        // wrap the default logging delegate so it is bound to the widget sandbox
        if (widgetSandbox.getLoggingDelegate() instanceof DefaultLoggingDelegate) {
            widgetSandbox.setLoggingDelegate(new DefaultLoggingDelegate((DefaultLoggingDelegate)widgetSandbox.getLoggingDelegate(), widgetSandbox));
        }

        // Hands the descriptor, the shared web-session manager and the widget sandbox to the
        // factory; both outcomes are tracked as analytics events before the caller's callback
        // runs.
        mWidgetFactory.createWidget(widgetConfig, mWebSessionManager, widgetSandbox, new IWidgetCallback() {
            @Override
            public void onSuccess(IWidget widget) {
                // Event tracking WidgetCreated
                Map<String, Object> propertyMap = new HashMap<>();
                propertyMap.put("widgetId", widget.getWidgetId());
                AnalyticsHelper.trackEvent("IntuitAppShell" + ".createWidgetSuccess", propertyMap, null);
                if (sPerfMonModuleInstance != null) {
                    // start is given the saved startTime and end follows at once, so the recorded
                    // widgetCreateEndToEnd interval runs from the createWidget call to this point.
                    sPerfMonModuleInstance.start(PerfEventName.widgetCreateEndToEnd,widget,startTime);
                    sPerfMonModuleInstance.end(PerfEventName.widgetCreateEndToEnd,widget);
                }
                createWidgetCallback.onSuccess(widget);
            }

            @Override
            public void onFailure(AppShellError error) {
                // Event tracking widget creation failure
                Map<String, Object> propertyMap = new HashMap<>();
                // A null error is still tracked and forwarded, just without the Error Object
                // property.
                if (error != null) {
                    propertyMap.put("Error Object", error.toString());
                }
                AnalyticsHelper.trackEvent("IntuitAppShell" + ".createWidgetFailed", propertyMap, null);
                createWidgetCallback.onFailure(error);
            }
        });
    }

    /**
     * Registers a extension handler for a given namespace
     * @param namespace - namespace to be handled
     * @param handler - handler implementation
     */
    public void registerExtensionHandler(String namespace, IExtensionHandler handler)
    {
        // Passes the current extension map along with the handler, or null when there is no
        // extension manager.
        mExtensionHandlerManager.registerExtensionHandler(
                namespace,
                handler,
                getExtensionManager() != null ? getExtensionManager().extensionMap : null);
    }

    /**
     * UnRegisters a extension handler for a given namespace
     * @param namespace - namespace to be handled
     * @param handler - handler implementation
     */
    public void unregisterExtensionHandler(String namespace, IExtensionHandler handler)
    {
        mExtensionHandlerManager.unregisterExtensionHandler(namespace, handler);
    }

    /**
     * Null-guarded forwarding of app lifecycle changes to the web-session manager.
     */
    public void onAppWentToBackground() {
        if(mWebSessionManager != null)
            mWebSessionManager.onAppWentToBackground();
    }

    public void onAppCameToForeground() {
        if(mWebSessionManager != null)
            mWebSessionManager.onAppCameToForeground();
    }

    @Deprecated
    public WebSessionManager getWebSessionManager() {
        return mWebSessionManager;
    }

    /**
     * Acts only when the performance delegate is a DefaultPerformanceDelegate; the instanceof test
     * also rejects null.
     */
    public void stopAppDTimers() {
        if (mobileSandbox != null && mobileSandbox.getPerformanceDelegate() != null &&
                mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {
            Logger.logInfo(TAG, " stopAppDTimers");
            ((DefaultPerformanceDelegate) mobileSandbox.getPerformanceDelegate()).stopAllTimers();
        }
    }

    public void registerBackgroundManager(Application application) {
         // Each call creates a new listener and overwrites the stored one. Foregrounding resumes
         // the default performance delegate's timers and notifies it; backgrounding interrupts
         // them.
         listener = new BackgroundManager.Listener(){
             @Override
             public void onBecameForeground() {
                 Logger.logInfo(TAG, " onBecameForeground");
                 if (mobileSandbox != null && mobileSandbox.getPerformanceDelegate() != null &&
                         mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {

                     // One timestamp serves both calls, so the timer resume and the foreground
                     // notice use the same moment.
                     Date startDate = new Date();
                     ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).resumeAllTimersByForegrounding(startDate);
                     ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).onBecameForeground(startDate);
                 }
             }

             @Override
             public void onBecameBackground() {
                 if (mobileSandbox != null && mobileSandbox.getPerformanceDelegate() instanceof DefaultPerformanceDelegate) {
                     ((DefaultPerformanceDelegate)mobileSandbox.getPerformanceDelegate()).interruptAllTimersByBackgrounding(new Date());
                 }
             }
         };

        Logger.logInfo(TAG, " registerBackgroundManager");
        BackgroundManager.get(application).registerListener(listener);
    }

    public void unRegisterBackgroundManager(Application application) {
        // Removes the stored listener; does nothing if registerBackgroundManager was never called.
        if (listener != null) {
            BackgroundManager.get(application).unregisterListener(listener);
            Logger.logInfo(TAG, " unRegisterBackgroundManager");
        }
    }

    public IShellAuthClientDelegate getShellAuthClientDelegate() {
        return shellAuthClientDelegate;
    }

    public void setShellAuthClientDelegate(IShellAuthClientDelegate shellAuthClientDelegate) {
        this.shellAuthClientDelegate = shellAuthClientDelegate;
    }

    public boolean isParallelWebsessionMode() {
        return isParallelWebsessionMode;
    }

    public void setParallelWebsessionMode(boolean parallelWebsessionMode) {
        isParallelWebsessionMode = parallelWebsessionMode;
    }

    public AnalyticsFilterManager getAnalyticsFilterManager() {
        return analyticsFilterManager;
    }
    public void addAnalyticsFilter(IAnalyticsFilter filter) {
        analyticsFilterManager.addFilter(filter);
    }

    public void removeAnalyticsFilter(IAnalyticsFilter filter) {
        analyticsFilterManager.removeFilter(filter);
    }
    /**
     * Created with the instance, so added filters are lost when unInitialize drops the singleton.
     */
    private AnalyticsFilterManager analyticsFilterManager = new AnalyticsFilterManager();

    public void registerBridgedExtensionDelegate(IBridgedExtensionDelegate delegate) {
        // Registers with a process-wide manager rather than a field of this instance, so the
        // registration is not dropped with the singleton.
        BridgedExtensionActionManager.INSTANCE.registerBridgedExtensionDelegate(delegate);
    }

    public void unregisterBridgedExtensionDelegate(IBridgedExtensionDelegate delegate) {
        BridgedExtensionActionManager.INSTANCE.unregisterBridgedExtensionDelegate(delegate);
    }

    //Supported Realm enable or disable
    public boolean isRealmSupported() {
        return this.isRealmSupported;
    }

    /**
     * Defaults to true.
     */
    private boolean isRealmSupported = true;

    public void setRealmSupported(boolean isRealmSupported) {
        this.isRealmSupported = isRealmSupported;
    }

    public  void setPerfTracking(boolean isPerfTrackingOn) {
        // Read only in initialize, so it must be set before initialize to affect the perf-monitor
        // module.
        mIsPerfTrackingOn = isPerfTrackingOn;
    }

    private boolean getPerfTracking() {
        return mIsPerfTrackingOn;
    }

    /**
     * Defaults to false.
     */
    private boolean mIsPerfTrackingOn = false;

    public void releaseWebSession(WebSession webSession) {
        if(mWebSessionManager != null) {
            mWebSessionManager.releaseWebSession(webSession);
        }
    }


    public ISandbox getAppSandbox() {
        return appSandbox;
    }

    public static FeatureFlag getFeatureFlag() {
        return featureFlag;
    }

    /**
     * Created with the instance and shared by initialize, the web-session calls and every widget
     * created through this shell.
     */
    private final WebSessionManager mWebSessionManager = new WebSessionManager();
    private final WidgetFactory mWidgetFactory = new WidgetFactory();
    private final ExtensionHandlerManager mExtensionHandlerManager = new ExtensionHandlerManager();
    private ExtensionManager getExtensionManager(){
        // Reads from whichever PluginManager loadShellConfiguration last installed.
        return mPluginManager.getExtensionManager();
    }
    /**
     * Starts empty and is replaced on each loadShellConfiguration.
     */
    private PluginManager mPluginManager = new PluginManager();

    private ICompletionCallback<List<AppShellError>> getWebSessionCompletionHandler(){
        // On success a non-empty error list is logged as an error, one entry per line, and an
        // empty or null list as debug; on failure the error text is logged, or nothing after the
        // prefix when the error is null.
        return new ICompletionCallback<List<AppShellError>>() {
            @Override
            public void onSuccess(List<AppShellError> results) {
                if (results != null && results.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (AppShellError appShellError : results) {
                        sb.append(appShellError.toString());
                        sb.append("\n");
                    }
                    Logger.logError(TAG, " prepareWebSession error: " + sb.toString());
                } else {
                    Logger.logDebug(TAG, " prepareWebSession success");
                }

            }

            @Override
            public void onFailure(AppShellError error) {
                Logger.logError(TAG, "prepareWebSession error: " + (error != null ? error.toString() : ""));
            }
        };

    }

    /**
     * Package-private access to the wrapped shell sandbox.
     */
    MobileSandbox getMobileSandbox(){
        return mobileSandbox;
    }

    @VisibleForTesting
    void setWebSessionManagerSandbox(ISandbox sandbox){
        mWebSessionManager.setSandbox(sandbox);
    }
}
