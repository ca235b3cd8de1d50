/*
 * Builds and starts a session for a web app. It authenticates through a HydrationManager, creates
 * a HydratedWebView on the main thread, and loads the configured shell or app URL into it through
 * a WebShellProxy. startup picks one of two paths. The sequential path creates the WebView only
 * after hydration succeeds. The parallel path starts both at once and uses two boolean flags to
 * decide which completion reports success. For the qbo strategy, a successful hydration rewrites
 * the shell URL's host with the URL it returns. Results and failures reach the caller only through
 * ICompletionCallback, and metric timers keyed by that callback bracket each phase.
 */
package com.intuit.intuitappshelllib.hydration;

import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.annotation.VisibleForTesting;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Enum.Feature;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.util.AnalyticsHelper;
import com.intuit.intuitappshelllib.util.Utils;
import com.intuit.intuitappshelllib.webshell.WebShellProxy;
import com.intuit.intuitappshelllib.webshell.WebShellType;
import com.intuit.intuitappshelllib.widget.HydrationStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a session to a WebApp instance.
 * <p>
 * Startup consists of three steps, run in sequence or in parallel...
 * 1. Hydrate -- create an authenticated session
 * 2. Create a HydratedWebView
 * 3. Load the web shell into that WebView
 */
public class WebSession {
    private static final String TAG = "WebSession";
    private static final String ERROR_WEBSESSION_CONTEXT = "errorWebSessionContext";

    /**
     * Supplies both the web config and the hydration config for every step. Its WebShellConfig can
     * be changed in place by updateWebShellUrlForQBO, so later reads of the shell URL see the
     * rewritten value.
     */
    protected final WebSessionConfig webSessionConfig;

    protected final ISandbox mSandbox;

    private final HydrationManager mHydrationMgr;

    /**
     * Stays null until loadWebShell runs. getWebShellProxy and onAppCameToForeground depend on it
     * being set first.
     */
    protected WebShellProxy webShellProxy;

    /**
     * Used only by the parallel startup to join two asynchronous completions. Each branch sets its
     * own flag, and whichever branch finishes second reports success and clears the flag it just
     * set.
     */
    private boolean isHydrationSuccessful, isWebShellLoadSuccessful;

    /**
     * Constructor for WebSession.
     */
    public WebSession(HydrationManager hydrationMgr,
                      ISandbox sandbox,
                      WebSessionConfig sessionConfig) {
        this.webSessionConfig = sessionConfig;
        this.mSandbox = sandbox;
        this.mHydrationMgr = hydrationMgr;
        isHydrationSuccessful = false;
        isWebShellLoadSuccessful = false;
    }

    /**
     * Return WebSessionConfig associated with this WebSession instance.
     *
     * @return WebSessionConfig
     */
    public WebSessionConfig getConfig() {
        return this.webSessionConfig;
    }

    /**
     * Return HydrationConfig associated with this WebSession instance.
     *
     * @return HydrationConfig
     */
    public HydrationConfig getHydrationConfig() {
        // Read from the HydrationManager given to the constructor, not from webSessionConfig.
        return mHydrationMgr.getHydrationConfig();
    }

    /**
     * Return the WebShellProxy.
     *
     * @return WebShellProxy
     */
    public WebShellProxy getWebShellProxy() {
        return webShellProxy;
    }

    /**
     * Asynchronous function that handles hydration.
     *
     * @param callback completion callback
     */
    public void handleSessionExpired(final ICompletionCallback<String> callback) {
        // Reruns only the hydration step with the session's own config; the WebView and proxy are
        // left as they are. The callback gets the URL returned by hydration, or null when no
        // hydration is needed.
        handleHydration(this.webSessionConfig.getHydrationConfig(), callback);
    }

    /**
     * Startup steps: hydration, WebView creation, Shell app load.
     *
     * @param loadInParallel forces hydration and web shell loading to run in parallel.
     * @param callback       completion callback
     */
    public void startup(boolean loadInParallel, final ICompletionCallback<WebSession> callback) {
        Logger.logInfo(TAG, "Loading a WebSession for " + this.webSessionConfig.toString());
        Logger.logInfo(TAG, "\tStep 1: Hydrate if necessary...");
        // The app-wide parallel mode forces the parallel path even when the caller passes false.
        if (AppShell.getInstance().isParallelWebsessionMode() || loadInParallel) {
            parallelHydrationLoadAndWebShellLoad(callback);
        } else {
            sequentialHydrationLoadAndWebShellLoad(callback);
        }
    }

    /**
     * Asynchronous function that handles hydration.
     *
     * @param hydrationConfig hydration config
     * @param callback completion callback
     */
    protected void handleHydration(final HydrationConfig hydrationConfig,
                                   final ICompletionCallback<String> callback) {
        // No hydration strategy was set and/or hydration strategy is set to none.
        if (hydrationConfig == null || hydrationConfig.getHydrationStrategy().equals(HydrationStrategy.none)) {
            // Reports success with a null URL, so callers must accept null. No perf timer or
            // analytics event is recorded on this path.
            callback.onSuccess(null);
        } else if (mSandbox.getAuthenticationDelegate() == null) {
            // Fails at once, before the HydrationManager is called or any perf timer is started.
            AppShellError error = new AppShellError("com.intuit.IntuitShell.shell",
                    AppShellErrorCodes.AppShellErrorCode.MissingAuthDelegate.getValue(),
                    "The AuthenticationDelegate is null. Ensure that AuthenticationDelegate is implemented.");
            callback.onFailure(error);
        } else {
            AppShell.sPerfMonModuleInstance.start(PerfEventName.hydration, null);
            mHydrationMgr.hydrate(new ICompletionCallback<String>() {
                @Override
                public void onSuccess(String url) {
                    // Only the qbo strategy rewrites the shell URL. Other strategies pass the URL
                    // through to the callback unchanged.
                    if (hydrationConfig.getHydrationStrategy() == HydrationStrategy.qbo) {
                        updateWebShellUrlForQBO(url);
                    }
                    AppShell.sPerfMonModuleInstance.end(PerfEventName.hydration, null);
                    Map<String, Object> customDimension = new HashMap<>();
                    customDimension.put("HydrationStrategy", hydrationConfig.getHydrationStrategy().name());
                    AnalyticsHelper.trackEvent("IntuitAppShell.hydrateWebSessionSuccess", customDimension, null);
                    Logger.logDebug(TAG, "prepareWebSession : hydrate success");
                    callback.onSuccess(url);
                }

                @Override
                public void onFailure(AppShellError cause) {
                    Map<String, Object> customDimension = new HashMap<>();
                    customDimension.put("HydrationStrategy", hydrationConfig.getHydrationStrategy().name());
                    AnalyticsHelper.trackEvent("IntuitAppShell.hydrateWebSessionFailed", customDimension, null);
                    Logger.logDebug(TAG, "prepareWebSession : hydrate failed");
                    // The caller always sees a hydration Internal error code whatever went wrong.
                    // The manager's own error stays reachable through mCausedBy.
                    AppShellError error = new AppShellError(
                            "com.intuit.IntuitShell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                            "Unable to hydrate using config: " + hydrationConfig.toString());
                    error.mCausedBy = cause;
                    callback.onFailure(error);
                }
            });
        }
    }

    /**
     * Asynchronous function used to Load WebShell.
     *
     * @param webView  HydratedWebView
     * @param callback completion callback
     */
    public void loadWebShell(final HydratedWebView webView,
                             final ICompletionCallback<WebShellProxy> callback) {
        Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView...");

        // Create the WebShellProxy when the webview has been created.
        Logger.logDebug(TAG, "loadWebShell : called");
        // The start and end events are built from the same name and the same callback. The timer
        // therefore measures only the WebShellProxy construction on the next line.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CreateJavaScriptBridge", callback));
        // Each call builds a new proxy and overwrites the field, so a later load replaces the
        // proxy from an earlier one.
        webShellProxy = new WebShellProxy(this, mSandbox, webView);
        Map<String, String> metaData = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(
                this.webSessionConfig.getWebConfig(),
                this.webSessionConfig.getHydrationConfig());
        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                BaseMetricUtils.INSTANCE.createEvent("CreateJavaScriptBridge", callback), metaData);

        // Initialize WebView with Web Shell.
        IWebConfig iWebConfig = this.webSessionConfig.getWebConfig();
        boolean isWebShellSupported = iWebConfig instanceof WebShellConfig;
        // A WebShellConfig gives its shell URL and a WebAppConfig gives its app URL. Any other
        // config type passes null to load.
        String webUrl = isWebShellSupported ? ((WebShellConfig) iWebConfig).getWebShellUrl() : iWebConfig instanceof WebAppConfig ? ((WebAppConfig) iWebConfig).getWebAppUrl() : null;
        // Third-party cookies are enabled only for the mint and qbo shell types, and only on
        // Lollipop or later, because setAcceptThirdPartyCookies was added in that API level.
        if (isWebShellSupported &&
                (WebShellType.mint.equals(((WebShellConfig) iWebConfig).getWebShellType())
                        || WebShellType.qbo.equals(((WebShellConfig) iWebConfig).getWebShellType())) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The caller's callback goes straight to the proxy, which reports whether the load
        // succeeded.
        webShellProxy.load(webUrl, callback);
    }

    /**
     * Called when the app comes to the foreground.
     */
    public void onAppCameToForeground() {
        // Must only be called after loadWebShell has set webShellProxy. Otherwise the field is
        // still null here.
        webShellProxy.verifyJavascriptBridge();
    }

    /**
     * Runs steps 2 and 3 in order. The WebView is created asynchronously on the main thread, and
     * the shell is loaded from its success callback.
     */
    void createAndLoadWebShell(final ICompletionCallback<WebShellProxy> callback) {
        // Create a web view, then load the web shell into it.
        Logger.logDebug(TAG, "createAndLoadWebView : called");
        Logger.logInfo(TAG, "\tStep 2: Create HydratedWebView...");
        createHydratedWebView(new ICompletionCallback<HydratedWebView>() {
            @Override
            public void onSuccess(final HydratedWebView webView) {
                // A null view is turned into a hydration Internal failure, so loadWebShell is
                // never handed null.
                if (webView != null) {
                    loadWebShell(webView, callback);
                } else {
                    String failMsg = "createAndLoadWebShell: failed creating hydrated web view";
                    Logger.logError(TAG, failMsg);
                    callback.onFailure(new AppShellError("com.intuit.IntuitShell.hydration",
                            AppShellErrorCodes.HydrationErrorCode.Internal.getValue(),
                            failMsg));
                }
            }

            @Override
            public void onFailure(AppShellError cause) {
                String failMsg = "createAndLoadWebShell: failed creating hydrated web view";
                Logger.logError(TAG, failMsg);
                // Unlike the null-view case, the cause from WebView creation is passed on
                // unchanged.
                callback.onFailure(cause);
            }
        });
    }

    /**
     * Asynchronous function that creates a HydratedWebView.
     *
     * @param callback completion callback
     */
    private void createHydratedWebView(final ICompletionCallback<HydratedWebView> callback) {
        // Create the web view on the main thread, wrapping the application context.
        Logger.logDebug(TAG, "createHydratedWebView called");
        // A WebView must be built on the main thread, so creation is posted there. The callback
        // therefore runs on the main thread, even if startup was called elsewhere. Wrapping the
        // application context in MutableContextWrapper allows the view's base context to be
        // swapped later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                HydratedWebView hydratedWebView = new HydratedWebView(new MutableContextWrapper(ConfigManager.getInstance().getAppContext()));
                Logger.logInfo(TAG, "\tStep 2: Create HydratedWebView Done!");
                callback.onSuccess(hydratedWebView);
            }
        });
    }

    protected void updateWebShellUrlForQBO(String url) {
        // Checks the strategy on the session's own hydration config, not on the config passed to
        // handleHydration.
        if (this.webSessionConfig.getHydrationConfig().getHydrationStrategy() == HydrationStrategy.qbo) {
            IWebConfig iWebConfig = this.webSessionConfig.getWebConfig();
            if (iWebConfig instanceof WebShellConfig) {
                WebShellConfig webShellConfig = (WebShellConfig) iWebConfig;
                String[] urlParts = webShellConfig.getWebShellUrl().split("\\.com", 2);
                // When the shell URL contains no ".com", the split returns one part and the URL is
                // left unchanged.
                if (urlParts.length > 1)
                    webShellConfig.setWebShellUrl(url + urlParts[1]);
            }
        }
    }

    /**
     * Hydrates first and creates and loads the WebView only after hydration succeeds. A hydration
     * failure skips WebView creation entirely.
     */
    private void sequentialHydrationLoadAndWebShellLoad(final ICompletionCallback<WebSession> callback) {
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback));

        // Hydrate before loading the Web Shell!
        handleHydration(this.webSessionConfig.getHydrationConfig(), new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String url) {
                final Map<String, String> metaData = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(
                        webSessionConfig.getWebConfig(),
                        webSessionConfig.getHydrationConfig());

                // The HydrationLoadUrl timer is ended here only while the async hydration feature
                // flag is off. Its category joins the hydration name and the shell name, in the
                // reverse order of WebShellLoadUrl below. A missing key in metaData adds the text
                // "null".
                if (!AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                    String category = metaData.get("Hydration") + metaData.get("WebShell");
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                            BaseMetricUtils.INSTANCE.createEvent("HydrationLoadUrl", category), metaData);
                }
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                        BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback), metaData);
                Logger.logInfo(TAG, "\tStep 1: Hydrate Success!");

                // Load web shell after hydration.
                MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback));
                // Starting step 2 only from here ensures any qbo URL rewrite has already changed
                // the config before loadWebShell reads the shell URL.
                createAndLoadWebShell(new ICompletionCallback<WebShellProxy>() {
                    @Override
                    public void onSuccess(WebShellProxy webShellProxy) {
                        // Only posts the embedded-app-info script to the main thread. The script
                        // may run after the caller has already received onSuccess.
                        setEmbeddedAppInfo(webShellProxy.getWebView());

                        String webShellLoadCategory = metaData.get("WebShell") + metaData.get("Hydration");
                        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                                BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl", webShellLoadCategory), metaData);
                        MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                                BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback), metaData);
                        Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView Done!");

                        AnalyticsHelper.trackEvent("IntuitAppShell.preloadWebSessionSuccess", webSessionConfig.toMap(), null);
                        // The caller receives this session, not the proxy; the proxy can be read
                        // through getWebShellProxy.
                        callback.onSuccess(WebSession.this);
                    }

                    @Override
                    public void onFailure(AppShellError cause) {
                        AnalyticsHelper.trackEvent("IntuitAppShell.preloadWebSessionFailed", webSessionConfig.toMap(), null);
                        Log.e(TAG, " createAndLoadWebShell onFailure: " + (cause != null ? cause.toString() : ""));
                        callback.onFailure(cause);
                    }
                });

            }

            @Override
            public void onFailure(AppShellError cause) {
                // The same log text is used for hydration failures as for shell-load failures. The
                // cause is passed on unchanged.
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (cause != null ? cause.toString() : ""));
                callback.onFailure(cause);
            }
        });
    }

    /**
     * Hydration and WebView creation with shell load are started together, and neither waits for
     * the other. Success is reported once both branches have set their flag.
     */
    private void parallelHydrationLoadAndWebShellLoad(final ICompletionCallback<WebSession> callback) {
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback));
        // Hydrate while the Web Shell loads.
        handleHydration(this.webSessionConfig.getHydrationConfig(), new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String url) {
                final Map<String, String> metaData = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(
                        webSessionConfig.getWebConfig(),
                        webSessionConfig.getHydrationConfig());

                if (!AppShell.getFeatureFlag().isEnabled(Feature.HYDRATE_WEBSESSION_ASYNC)) {
                    String category = metaData.get("Hydration") + metaData.get("WebShell");
                    MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                            BaseMetricUtils.INSTANCE.createEvent("HydrationLoadUrl", category), metaData);
                }
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                        BaseMetricUtils.INSTANCE.createEvent("CompleteHydrationTime", callback), metaData);
                Logger.logInfo(TAG, "\tStep 1: Hydrate Success!");
                // If the shell branch has not finished yet, nothing is reported here. That branch
                // then sees this flag and reports success itself.
                isHydrationSuccessful = true;
                if (isWebShellLoadSuccessful) {
                    callback.onSuccess(WebSession.this);
                    isHydrationSuccessful = false;
                }

            }

            @Override
            public void onFailure(AppShellError cause) {
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (cause != null ? cause.toString() : ""));
                // A hydration failure is reported at once, while the shell load keeps running.
                callback.onFailure(cause);
            }
        });
        // Load web shell alongside hydration.
        MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback));
        // Started straight after handleHydration returns, without waiting for its callback. So
        // loadWebShell may read the shell URL before or after any qbo rewrite.
        createAndLoadWebShell(new ICompletionCallback<WebShellProxy>() {
            @Override
            public void onSuccess(WebShellProxy webShellProxy) {
                setEmbeddedAppInfo(webShellProxy.getWebView());
                final Map<String, String> metaData = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(
                        webSessionConfig.getWebConfig(),
                        webSessionConfig.getHydrationConfig());
                String webShellLoadCategory = metaData.get("WebShell") + metaData.get("Hydration");
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                        BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl", webShellLoadCategory), metaData);
                MetricUtils.INSTANCE.endPerformanceTimerWithPublishAndLog(
                        BaseMetricUtils.INSTANCE.createEvent("CompleteWebShellTime", callback), metaData);
                Logger.logInfo(TAG, "\tStep 3: Load Web Shell into WebView Done!");

                AnalyticsHelper.trackEvent("IntuitAppShell.preloadWebSessionSuccess", webSessionConfig.toMap(), null);
                // Mirrors the hydration branch: onSuccess fires here only if hydration has already
                // finished.
                isWebShellLoadSuccessful = true;
                if (isHydrationSuccessful) {
                    callback.onSuccess(WebSession.this);
                    isWebShellLoadSuccessful = false;
                }

            }

            @Override
            public void onFailure(AppShellError cause) {
                AnalyticsHelper.trackEvent("IntuitAppShell.preloadWebSessionFailed", webSessionConfig.toMap(), null);
                Log.e(TAG, " createAndLoadWebShell onFailure: " + (cause != null ? cause.toString() : ""));
                // Either branch reports its own failure. If both fail, the caller's onFailure is
                // called once for each.
                callback.onFailure(cause);
            }
        });
    }

    /**
     * Exposes the parallel join flags so tests can check their state after startup.
     */
    @VisibleForTesting
    boolean isHydrationSuccessful() {
        return isHydrationSuccessful;
    }

    @VisibleForTesting
    boolean isWebShellLoadSuccessful() {
        return isWebShellLoadSuccessful;
    }

    /**
     * Calls the web shell's setEmbeddedAppInfo function in the page by loading a javascript: URL
     * on the main thread. The try block covers only posting the Runnable. Errors thrown inside run
     * happen later on the main thread and are not caught here.
     */
    private void setEmbeddedAppInfo(final HydratedWebView webView) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    String embeddedAppInfoJson = Utils.getEmbeddedAppInfo();
                    // The value from Utils.getEmbeddedAppInfo is inserted into the call as-is, so
                    // it must be a valid JavaScript expression such as a JSON object literal.
                    String functionCall = "IntuitWebShell.setEmbeddedAppInfo(" + embeddedAppInfoJson + ");";
                    webView.loadUrl("javascript:(function() {" + functionCall + ";})()");
                    Logger.logDebug(TAG, " setEmbeddedAppInfo loadUrl executed");
                }
            });

        } catch (Exception ex) {
            Logger.logError(TAG, " setEmbeddedAppInfo exception " + ex.fillInStackTrace());
        }

    }


}
