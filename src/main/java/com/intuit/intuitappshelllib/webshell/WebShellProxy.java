/*
 * Connects a WebView that hosts a web shell page to the native sandbox. load adds context query
 * parameters to the shell URL, then loads it on the main thread with a timeout timer running. When
 * the page finishes, the JavaScript bridge is injected. The page then sends a "loaded" shell
 * event, which cancels the timer and applies plugin overrides before the pending load callback
 * succeeds. Bridge messages from the page are sent to handlers by category. Widgets are loaded,
 * preloaded and unloaded through JavaScript calls. Every shell failure goes through
 * handleWebShellError, which reports once to the load callback, or else to the global error
 * handler.
 */
package com.intuit.intuitappshelllib.webshell;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.VisibleForTesting;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IErrorCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.sandbox.ISandbox;
import com.intuit.appshellwidgetinterface.sandbox.LogLevelType;
import com.intuit.appshellwidgetinterface.utils.BaseMetricUtils;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.WidgetElement;
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.MetricUtils;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.WebApp.IWebConfig;
import com.intuit.intuitappshelllib.WebApp.WebAppConfig;
import com.intuit.intuitappshelllib.bridge.Bridge;
import com.intuit.intuitappshelllib.bridge.IBridgeResponder;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.IPromiseCallback;
import com.intuit.intuitappshelllib.bridge.MessageCategory;
import com.intuit.intuitappshelllib.bridge.WebPromiseHelper;
import com.intuit.intuitappshelllib.bridge.handlers.ActionMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.AnalyticsMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.ContextMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.DataMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.ExtensionActionMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.HelpMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.IJSMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.LoggingMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.PerformanceMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.PromiseMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.UIMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.WebShellEventMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.WidgetEventMessageHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.config.ConfigManager;
import com.intuit.intuitappshelllib.hydration.HydratedWebView;
import com.intuit.intuitappshelllib.hydration.ShellWebView;
import com.intuit.intuitappshelllib.hydration.WebSession;
import com.intuit.intuitappshelllib.hydration.WebShellConfig;
import com.intuit.intuitappshelllib.perfmon.PerfEventName;
import com.intuit.intuitappshelllib.util.ErrorHandler;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the bridge responder, the WebView event listener and the widget element action delegate
 * for one hydrated WebView and its session.
 */
public class WebShellProxy implements IBridgeResponder, ShellWebView.ShellWebViewEventListener, WidgetElement.WidgetElementActionDelegate {

	private static final String TAG = "WebShellProxy";
	/**
	 * Created once in the constructor by createBridge; setupJavascriptBridge uses it to inject the
	 * JavaScript files.
	 */
	private Bridge mBridge;
	/**
	 * Holds the URL actually loaded, with context parameters appended and any redirect before the
	 * bridge loaded applied. onPageFinished and shouldOverrideUrlLoading compare against it.
	 */
	private String mShellUrl;
	/**
	 * Names taken from the session config; loadWebShell joins the "WebShell" and "Hydration"
	 * entries into a performance event name.
	 */
	private Map<String,String> infoMap = new HashMap<>();

	/**
	 * One-shot load timeout. loadWebShell sets the tick interval equal to the total time, so
	 * onTick does nothing useful and only onFinish matters.
	 */
	private class WebShellTimer extends CountDownTimer{
		private WebShellTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			// The error starts with an empty message, which is replaced by the localized timeout
			// text only when an app context is available.
			AppShellError error;
			error = new AppShellError("com.intuit.IntuitShell.shell", AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(), "");
			Context context;
			context = ConfigManager.getInstance().getAppContext();
			if(context != null) {
				error.mMessage = context.getString(R.string.web_shell_timeout);
			}
			// The timer has already finished here, so the cancel inside handleWebShellError just
			// clears the field before the failure is reported.
			handleWebShellError(error);
		}
	};
	/**
	 * Null whenever no timeout is running. startWebShellCheckEventTimer only creates a timer when
	 * this is null, so repeated loads never stack timers.
	 */
	private WebShellTimer mWebShellTimer;

	/**
	 * Receives the page's lifecycle events through the webShellEvent message handler that the
	 * constructor registers.
	 */
	private class WebShellEventDelegate implements IShellEventDelegate {

		@Override
		public void handleShellEvent(String event, final Map<String, Object> data, Map<String, Object> extraData) {
			// Any event or error from the shell shows the page is alive, so the timeout is
			// cancelled before dispatch, even for unknown events.
			cancelWebShellCheckEventTimer();

			if ("loaded".equals(event)) {

				AppShell.sPerfMonModuleInstance.end(PerfEventName.webShellCoreLoad,null);

				// Take care of Plugin Override
				Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + event );

				Logger.logDebug(TAG, event + " data: " + data);
				// Web performance data is recorded only when the event carries a non-null
				// "event_data" entry.
				if(data !=null && !data.isEmpty() && data.get("event_data") != null) {
					AppShell.sPerfMonModuleInstance.addWebPerformanceData(data.get("event_data").toString(),null);
				}

				// Plugin overrides must finish before the load callback fires or a widget is
				// reloaded, so both happen inside this callback.
				overridePlugins(new IPromiseCallback() {
					@Override
					public void callback(Object response, AppShellError error) {
						if (error == null) {
							// The first "loaded" completes the pending load. A later one, for
							// example after verifyJavascriptBridge reloads the page, reloads the
							// stored widget with its stored initial properties. The context passed
							// is null, so the WebView context is left unchanged.
							if (!mIsWidgetLoaded) {
								webShellLoaded();
							} else {
								// this gets triggered in case of widget reload
								loadWidget(mLoadedWidget, null , mInitialProps, new IWidgetCallback() {
									@Override
									public void onSuccess(IWidget widget) {
										Logger.logDebug(TAG, "Successfully reloaded widget: " + widget.getWidgetId());
									}

									@Override
									public void onFailure(AppShellError error) {
										Logger.logWarn(TAG, "Failed to reload widget: " + error);
									}
								});
							}
						} else {
							// Keeps the override failure's message but reports it under the
							// PluginOverrideFailed code.
							AppShellError replacementError = new AppShellError("com.intuit.IntuitShell.shell",
									AppShellErrorCodes.AppShellErrorCode.PluginOverrideFailed.getValue(),
									error.mMessage);
							handleWebShellError(replacementError);
						}
					}
				});

			} else if ("ShellUILoaded".equals(event)) {
				Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + event );
			} else if ("webShellCoreDownloaded".equals(event)) {
				Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + event );
			} else if ("sessionExpired".equals(event)) {
				// The session is refreshed first, and the page is only told about the refresh once
				// that succeeds.
				handleSessionExpired();
				Logger.logError(TAG, "Received sessionExpired event from WebShell");
			} else if ("onReady".equals(event)) {
				Logger.logDebug(TAG, "In WebShellProxy$handleEvent, webshell event : " + event );
			} else {
				// Any event name not matched above counts as a shell load failure. The event and
				// its data go into the message.
				Context context = ConfigManager.getInstance().getAppContext();
				final AppShellError error = new AppShellError("com.intuit.IntuitShell.shell",
						AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
						context.getString(R.string.unknown_event, event, data));
				handleWebShellError(error);
			}
		}

		@Override
		public void handleShellError(final AppShellError error) {
			cancelWebShellCheckEventTimer();
			handleWebShellError(error);
		}
	}

	/**
	 * Source of the web config, plugin overrides and session refresh for this shell.
	 */
	private final WebSession mWebSession;
	private ISandbox mSandbox;
	private final HydratedWebView mWebView;
	/**
	 * Stays qbo unless the session's web config is a WebShellConfig. It decides whether plugin
	 * overrides run and how widgets load.
	 */
	private WebShellType mWebShellType = WebShellType.qbo;

	/**
	 * Keyed by the int value of each MessageCategory, so each category has at most one handler.
	 */
	private final SparseArray<IJSMessageHandler> mMessageHandlers = new SparseArray<>();

	/**
	 * Set true only after the bridge JavaScript is injected successfully. Until then,
	 * onPageStarted tracks redirects and shouldOverrideUrlLoading lets the WebView navigate on its
	 * own.
	 */
	private boolean mShellLoaded = false;
	/**
	 * Tells the "loaded" event apart: true means a widget was already loaded and must be reloaded
	 * rather than completing the shell load.
	 */
	private boolean mIsWidgetLoaded = false;
	/**
	 * Pending load callback. Both webShellLoaded and handleWebShellError clear it after use, so at
	 * most one outcome reaches it.
	 */
	private ICompletionCallback mWebShellCallback = null;
	/**
	 * Holds widgetId and widgetVersion for logging and navigation context; null when no widget is
	 * loaded or after a successful unload.
	 */
	private Map<String, Object> mWidgetContext = null;
	private WidgetLoadInitialProperties mInitialProps = null;
	private IWidget mLoadedWidget = null;

	/**
	 * Reads the shell type from the session config, registers one handler per message category,
	 * then creates the bridge on the given WebView.
	 */
	public WebShellProxy(WebSession webSession, ISandbox sandbox, HydratedWebView webView) {
		mWebSession = webSession;

		// Initialize the web shell type
		IWebConfig webConfig = mWebSession.getConfig().getWebConfig();
		if (webConfig instanceof WebShellConfig) {
			mWebShellType = ((WebShellConfig)webConfig).getWebShellType();
		}

		mSandbox = sandbox;
		mMessageHandlers.put(MessageCategory.actions.value, new ActionMessageHandler());
		mMessageHandlers.put(MessageCategory.analytics.value, new AnalyticsMessageHandler());
		mMessageHandlers.put(MessageCategory.context.value, new ContextMessageHandler());
		mMessageHandlers.put(MessageCategory.data.value, new DataMessageHandler());
		mMessageHandlers.put(MessageCategory.help.value, new HelpMessageHandler());
		mMessageHandlers.put(MessageCategory.logging.value, new LoggingMessageHandler());
		mMessageHandlers.put(MessageCategory.promise.value, new PromiseMessageHandler());
		// The UI handler gets this proxy so widget UI element actions come back to
		// handleWidgetUIElementAction.
		mMessageHandlers.put(MessageCategory.ui.value, new UIMessageHandler(this));
		mMessageHandlers.put(MessageCategory.webShellEvent.value, new WebShellEventMessageHandler(new WebShellEventDelegate()));
		mMessageHandlers.put(MessageCategory.widgetEvent.value, new WidgetEventMessageHandler());
		mMessageHandlers.put(MessageCategory.performance.value, new PerformanceMessageHandler());
		mMessageHandlers.put(MessageCategory.extensionAction.value, new ExtensionActionMessageHandler());

		mWebView = webView;
		// Must run after mWebView is assigned, because the bridge is built on that WebView.
		createBridge();

		if(mWebSession != null) {
			infoMap = MetricUtils.INSTANCE.getWebConfigAndHydrationNames(mWebSession.getConfig());
		}
	}

	/**
	 * SparseArray.put replaces any handler already registered for the same category.
	 */
	public void registerMessageHandler(MessageCategory category, IJSMessageHandler handler) {
		mMessageHandlers.put(category.value, handler);
	}

	/**
	 * handleMessage passes the current sandbox to handlers on each message, so a replacement
	 * applies to later messages.
	 */
	public void setSandbox(ISandbox sandox) {
		mSandbox = sandox;
	}

	/*
	 * Method to load shell UI for a web app/shell
     */
	public void load(String url, final ICompletionCallback listener) {
		// Stored before the URL check. With an empty URL the listener is called directly and
		// nothing is loaded.
		mWebShellCallback = listener;

		if (TextUtils.isEmpty(url)){
			AppShellError error = new AppShellError("com.intuit.IntuitShell.shell",
					AppShellErrorCodes.AppShellErrorCode.WebShellUrlEmpty.getValue(),
					"Web Shell Url is empty");
			listener.onFailure(error);
			return;
		}

		mShellUrl = url;
		// Each context parameter is appended with Uri.Builder, which encodes it. For example, a
		// path "/shell" with the entry a→1 becomes "/shell?a=1".
		if(mShellUrl != null && AppShell.getInstance().getShellContext() != null) {
			Uri.Builder builder = Uri.parse(mShellUrl).buildUpon();
			//append the context parameters to WebShell Url
			for (Map.Entry<String, String> entry : AppShell.getInstance().getShellContext().getContextURLParameters().entrySet()) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
			mShellUrl = builder.toString();
		}

		Logger.logDebug(TAG, "WebShellURL loaded: " + mShellUrl);
		// The resulting URL, not the argument, is what onPageFinished expects to see.
		loadWebShell(mShellUrl);
	}

	/**
	 * Only the shell page itself, compared without regard to case, triggers bridge injection;
	 * other pages that finish are ignored.
	 */
	@Override
	public void onPageFinished(final String finalUrl) {
		if (finalUrl.equalsIgnoreCase(mShellUrl)) {
			Logger.logDebug(TAG, "load - onPageFinished : called");

			setupJavascriptBridge(new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String status) {
					
					// The bridge loader reports success as the string "true". Any other status is
					// treated as a failure and included in the error message.
					if ("true".equals(status)) {
						Logger.logDebug(TAG, "load - setupBridge : success");
						mShellLoaded = true;

					} else {
						Logger.logDebug(TAG, "load - setupBridge : " + status);
						Context context = ConfigManager.getInstance().getAppContext();
						final AppShellError error = new AppShellError("com.intuit.IntuitShell.shell",
								AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
								context.getString(R.string.web_shell_load_failed, finalUrl, status),
								context.getString(R.string.error_in_loading_bridge));
						handleWebShellError(error);
					}
				}
			});
		}
	}

	/**
	 * Before the bridge is loaded, a page start for a different URL is taken as a redirect.
	 * mShellUrl is updated so onPageFinished will match the final page.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!mShellLoaded && !mShellUrl.equals(url)) {
			Logger.logDebug(TAG, "load - onPageStarted - redirect detected before shell loaded: " + url);
			mShellUrl = url;
		}
	}

	/**
	 * Only HTTP errors for the URL from the session config count. That is the shell URL for a
	 * WebShellConfig and the app URL for a WebAppConfig.
	 */
	@Override
	public void onHttpError(int errorCode, String description, final String failingUrl) {
		Logger.logDebug(TAG, "onHttpError : " + errorCode + ": " + description + " " + failingUrl);

		IWebConfig webShellConfig = mWebSession.getConfig().getWebConfig();
		final String webShellUrl = (webShellConfig instanceof WebShellConfig) ? ((WebShellConfig) webShellConfig).getWebShellUrl() :
				(webShellConfig instanceof WebAppConfig) ? ((WebAppConfig) webShellConfig).getWebAppUrl() :
						null;

		// Only errors for the shell url itself are handled
		if (!webShellUrl.equals(failingUrl)) {
			return;
		}

		Context context = ConfigManager.getInstance().getAppContext();
		AppShellError webShellError = new AppShellError("com.intuit.IntuitShell.shell",
				AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
				context.getString(R.string.web_shell_load_failed_with_error, failingUrl, description));
		handleWebShellError(webShellError);
	}

	/**
	 * Only the bad URL, connect, host lookup, timeout and unknown codes fail the shell load; other
	 * codes are only logged.
	 */
	@Override
	public void onErrors(int errorCode, String description, final String failingUrl) {
		Logger.logDebug(TAG, "onReceivedError : " + errorCode + " " + failingUrl);
		AppShellError webShellError = null;
		Context context = ConfigManager.getInstance().getAppContext();

		switch (errorCode) {
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_UNKNOWN:
				webShellError = new AppShellError("com.intuit.IntuitShell.shell",
						AppShellErrorCodes.AppShellErrorCode.WebShellLoadFailed.getValue(),
						context.getString(R.string.web_shell_load_failed_with_error, failingUrl, description));
				break;
		}

		if (webShellError != null) {
			handleWebShellError(webShellError);
		}
	}

	/**
	 * Once the shell is loaded, any URL other than the shell URL is handed to the sandbox's
	 * "navigate" action and the WebView is blocked by returning true. Before that, the WebView
	 * follows every URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final String url) {
		if (mShellLoaded && !url.equalsIgnoreCase(mShellUrl) ) {
			HashMap<String, Object> data = new HashMap<>();
			data.put("url", url);
			HashMap<String, Object> context = new HashMap<>();
			if (mWidgetContext != null) {
				mSandbox.getLoggingDelegate().log(LogLevelType.info, "Navigating to an external url: " + url, mWidgetContext);
				// The widget's id and version are sent as action context so the host knows which
				// widget asked to navigate.
				context.put("widgetId", mWidgetContext.get("widgetId"));
				context.put("widgetVersion", mWidgetContext.get("widgetVersion"));
			} else {
				mSandbox.getLoggingDelegate().log(LogLevelType.info, "Navigating to an external url outside the context of a widget: " + url, new HashMap<String, Object>());
			}

			mSandbox.getActionDelegate().doAction("navigate", data, context, new ICompletionCallback() {
				@Override
				public void onSuccess(Object response) {}

				@Override
				public void onFailure(AppShellError error) {
					// mWidgetContext is read again when the failure arrives, because an unload may
					// have cleared it in the meantime.
					Map<String, Object> logContext = (mWidgetContext != null) ? mWidgetContext : new HashMap<String, Object>();
					mSandbox.getLoggingDelegate().log(LogLevelType.error, "Unable to navigate to an external url: " + url + "\n Error: " + error.toString(), logContext);
				}
			});

			return true;
		}

		return false;
	}

	/**
	 * The listener is set before loading so the page events reach this proxy. The timeout and
	 * performance timers start on the main thread just before loadUrl, so they time the load
	 * itself.
	 */
	private void loadWebShell(final String url) {
		mWebView.setShellWebViewEventListener(this);
		Logger.logDebug(TAG, "loadWebShell : called with " + url);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Logger.logDebug(TAG, "Inside main thread for web shell load: loading " + url);
				startWebShellCheckEventTimer();

				//start Performance timer for ShellCoreLoad
				AppShell.sPerfMonModuleInstance.start(PerfEventName.webShellCoreLoad,null);
				MetricUtils.INSTANCE.startPerformanceTimer(BaseMetricUtils.INSTANCE.createEvent("WebShellLoadUrl", infoMap.get("WebShell")+infoMap.get("Hydration")));

				mWebView.loadUrl(url);
			}
		});
	}

	/**
	 * Cancels the timeout, then reports the error once to the pending load callback. When no load
	 * is pending, it goes to the global ErrorHandler with the app context.
	 */
	private void handleWebShellError(final AppShellError error) {
		Logger.logDebug(TAG, " handleWebShellError: called " + error.mDetailMessage);
		cancelWebShellCheckEventTimer();
		if (mWebShellCallback != null) {
			mWebShellCallback.onFailure(error);
			mWebShellCallback = null;
		} else {
			Context context = ConfigManager.getInstance().getAppContext();
			ErrorHandler.notify(error, context);
		}
	}

	/**
	 * Looks up the handler by the message's category name. Unknown category, missing handler and
	 * invalid message each complete the message with its own bridge error code. A null message is
	 * ignored without completing.
	 */
	@Override
	public void handleMessage(final BridgeMessage bridgeMessage, final IBridgeResponderCompletionHandler completionHandler) {
		Logger.logDebug(TAG, " handleMessage: called");

		AppShellError error;
		Context context = ConfigManager.getInstance().getAppContext();

		if (bridgeMessage != null) {
			MessageCategory messageCategory = MessageCategory.fromName(bridgeMessage.category);
			Logger.logDebug(TAG, " messageCategory: called " + messageCategory);
			if(messageCategory != null) {
				Logger.logDebug(TAG, " messageCategory: name " + messageCategory.name());
				IJSMessageHandler messageHandler = mMessageHandlers.get(messageCategory.value);
				if (messageHandler != null) {
					if (messageHandler.isMessageValid(bridgeMessage)) {
						// The handler receives the sandbox current at this moment together with
						// the completion handler, and finishes the message itself.
						messageHandler.handleMessage(mSandbox, bridgeMessage, completionHandler);
					} else {
						error = new AppShellError("com.intuit.IntuitShell.bridge",
								AppShellErrorCodes.BridgeErrorCode.InvalidMessage.getValue(), "");
						error.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
						error.mDetailMessage = context.getString(R.string.invalid_message);
						completionHandler.complete(bridgeMessage, null, error);
					}
				} else {
					error = new AppShellError("com.intuit.IntuitShell.bridge",
							AppShellErrorCodes.BridgeErrorCode.CategoryNotSupported.getValue(), "");
					error.mMessage = context.getString(R.string.unable_to_handle_message, bridgeMessage);
					error.mDetailMessage = context.getString(R.string.no_handler_found, messageCategory.name());
					completionHandler.complete(bridgeMessage, null, error);
				}
			} else {
				error = new AppShellError("com.intuit.IntuitShell.bridge",
						AppShellErrorCodes.BridgeErrorCode.UnknownCategory.getValue(), "");
				error.mMessage = context.getString(R.string.unable_to_handle_message);
				// The message's category could not be parsed, so its full JSON is put in the
				// detail to show what arrived.
				error.mDetailMessage = context.getString(R.string.message_category_unknown, Utils.getJsonString(bridgeMessage));
				completionHandler.complete(bridgeMessage, null, error);
			}
		}
	}

	/**
	 * Bridge-level failures are handled the same way as shell load failures.
	 */
	@Override
	public void handleError(AppShellError error) {
		handleWebShellError(error);
	}

	/*
	 * Methods to load and preload Widgets
	 */
	public void loadWidget(final IWidget widgetProxy, final Context context, final WidgetLoadInitialProperties initialProps, final IWidgetCallback widgetCompletionCallback) {
		Logger.logDebug(TAG, "loadWidget : called");
		Logger.logDebug("LoadPreloadPerf","Start time for load : "+System.currentTimeMillis());
		mLoadedWidget = widgetProxy;
		mInitialProps = initialProps; // for web shell error case, we will load the widget again with the same initialProps.

		mWidgetContext = new HashMap<>();
		mWidgetContext.put("widgetId", widgetProxy.getWidgetId());
		mWidgetContext.put("widgetVersion", widgetProxy.getWidgetVersion());

		//Update HydratedWebView context
		if (context != null) {
			getWebView().setContext(context);
		}

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				String javascriptToLoadWidget = "IntuitWebShell.loadWidget('" + widgetProxy.getWidgetId() + "', '" + widgetProxy.getWidgetVersion() + "'," + initialProps.toJson() + ");";
				Logger.logDebug(TAG, "loadWidget : " + javascriptToLoadWidget);

				// For the shell type other than qbo, the JavaScript is fired without waiting for a
				// result. Success is reported as soon as the inner runnable is queued, before the
				// page has loaded the widget.
				if (mWebShellType == WebShellType.intuit) {
					Handler handler1 = new Handler(Looper.getMainLooper());
					handler1.post(new Runnable() {
						@Override
						public void run() {
							// evaluateJavascript needs KITKAT or later, so older releases run the
							// call through a javascript: URL and set the polyfill flag instead.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								AppShell.getInstance().polyfillLoadingWidget = true;
								AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad,widgetProxy);
								mWebView.loadUrl("javascript:(function() {" + javascriptToLoadWidget + ";})()");
							} else {
								//evaluateJavascript must be invoked on the UI thread
								AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad,widgetProxy);
								mWebView.evaluateJavascript(javascriptToLoadWidget, null);
							}

							// Both timers end right after the call is issued, because this path
							// has no result to wait for.
							AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetLoad,widgetProxy);
							AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLoadEndToEnd,widgetProxy);
						}
					});

					mIsWidgetLoaded = true;
					widgetCompletionCallback.onSuccess(widgetProxy);
				} else {
					AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetLoad,widgetProxy);
					// For qbo, the page's promise is awaited. Its resolved value is expected to be
					// the widget's performance data as a String.
					WebPromiseHelper.evaluateJavaScriptPromise(javascriptToLoadWidget, mWebView, new IPromiseCallback() {
						@Override
						public void callback(Object performanceData , AppShellError error) {
							Logger.logDebug("LoadPreloadPerf","End time for load : "+System.currentTimeMillis());

							AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetLoad,widgetProxy);
							AppShell.sPerfMonModuleInstance.end(PerfEventName.widgetLoadEndToEnd,widgetProxy);

							if (error == null) {
								AppShell.sPerfMonModuleInstance.addWebPerformanceData((String) performanceData,widgetProxy);

								mIsWidgetLoaded = true;

								widgetCompletionCallback.onSuccess(widgetProxy);
							} else {
								// The page's error is kept as mCausedBy under an
								// UnableToLoadWidget error naming the widget id and version.
								AppShellError replacementError = new AppShellError("com.intuit.webshell.shell",
										AppShellErrorCodes.WebShellErrorCode.UnableToLoadWidget.getValue(),
										"Failed to load widget: " + widgetProxy.getWidgetId() + " - " + widgetProxy.getWidgetVersion());
								replacementError.mCausedBy = error;
								widgetCompletionCallback.onFailure(replacementError);
							}
						}
					});
				}
			}
		});
	}


	/**
	 * Preloading needs the page's promise result, so it is refused at once for any shell type
	 * other than qbo. On success the preload timer is ended and the callback gets the same widget
	 * proxy.
	 */
	public void preloadWidget(final IWidget widgetProxy, final IWidgetCallback widgetCompletionCallback) {

		Logger.logDebug(TAG, "preloadWidget : called");

		if (mWebShellType == WebShellType.intuit) {
			widgetCompletionCallback.onFailure(new AppShellError("com.intuit.IntuitShell.shell",
					AppShellErrorCodes.AppShellErrorCode.OperationNotSupported.getValue(),
					"Preload widget is not supported for Web shell type : " + mWebShellType));
			return;
		}
		Logger.logDebug("LoadPreloadPerf","Start time for preload : "+System.currentTimeMillis());
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				AppShell.sPerfMonModuleInstance.start(PerfEventName.webWidgetPreload,widgetProxy);
				//preload call
				WebPromiseHelper.evaluateJavaScriptPromise("IntuitWebShell.preloadWidget('" +
						widgetProxy.getWidgetId() + "', '" + widgetProxy.getWidgetVersion() + "');", mWebView, new IPromiseCallback() {
					@Override
					public void callback(Object response, AppShellError error) {
						Logger.logDebug("LoadPreloadPerf","End time for preload : "+System.currentTimeMillis());
						Logger.logDebug(TAG, "Preload result is : " + response + " and error is : " + error);

						if (error == null) {
							AppShell.sPerfMonModuleInstance.end(PerfEventName.webWidgetPreload,widgetProxy);

							widgetCompletionCallback.onSuccess(widgetProxy);

						} else {
							widgetCompletionCallback.onFailure(error);
						}
					}
				});
			}
		});
	}

	/*
 	 * Methods to unload and release Widgets
 	 */
	public void unloadWidget(final ICompletionCallback<Object> listener) {
		WebPromiseHelper.evaluateJavaScriptPromise("IntuitWebShell.unloadWidget()", mWebView, new IPromiseCallback() {
			@Override
			public void callback(Object response, AppShellError error) {
				if (error != null) {
					listener.onFailure(error);
				} else {
					mWidgetContext = null;
					listener.onSuccess(response);
				}
			}
		});
	}

	/**
	 * Clearing these makes the next "loaded" event complete a shell load instead of reloading a
	 * widget. The WebView's context goes back to the app context.
	 */
	public void releaseWidget() {
		// Clean up the widget states and reset the HydratedWebView context to the app context
		mIsWidgetLoaded = false;
		mLoadedWidget = null;
		mInitialProps = null;
		getWebView().setContext(ConfigManager.getInstance().getAppContext());
	}

	/*
	 * Accessor for Hydrated Web View
     */
	public HydratedWebView getWebView() {
		return mWebView;
	}

	private WebShellType getWebShellType() { return mWebShellType; }

	private void createBridge() {
		Logger.logDebug(TAG, "createBridge : called");
		mBridge = new Bridge(mWebView,this);
	}

	/**
	 * If the OS WebView supports Promise, only the MobileShell script is injected. Otherwise a
	 * Promise script goes in first, and MobileShell loads only after it reports "true". A Promise
	 * failure reaches the caller as a status other than "true", which onPageFinished treats as a
	 * load failure.
	 */
	private void setupJavascriptBridge(final ValueCallback<String> completionCallback) {

		Logger.logDebug(TAG, "setupJavascriptBridge : called");
		Context context = ConfigManager.getInstance().getAppContext();

		if (Utils.isPromiseSupportedByOS()) {
			// only load MobileShell data bridge implementation
			mBridge.loadJS("MobileShell", context, completionCallback);

		} else {

			final Context applicationContext = context;

			// 1st inject Promise implementation, and once done for sure, then we can load MobileShell JS
			mBridge.loadJS("Promise", context, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String status) {

					if ("true".equals(status)) {
						mBridge.loadJS("MobileShell", applicationContext, completionCallback);

					} else {
						completionCallback.onReceiveValue("Can not load Promise Bridge: " + status);
					}
				}
			});

		}
	}

	/**
	 * Runs only for the qbo type with a non-empty override map; otherwise it completes at once
	 * with no error. Each plugin is refreshed by its own promise, and the callback fires exactly
	 * once: on the first error, or when every refresh has succeeded.
	 */
	private void overridePlugins(final IPromiseCallback promiseCallback) {
		Logger.logDebug(TAG, "overridePlugins : called");
		Map<String, String> pluginOverrides = mWebSession.getConfig().getWebConfig().getPluginOverrides();
		if (!WebShellType.qbo.equals(mWebShellType) || (pluginOverrides.isEmpty())) {
			promiseCallback.callback("Nothing to override", null);
		} else {
			// The one-element arrays are mutable counters captured by the anonymous callbacks.
			// With three overrides, remaining goes 3→2→1→0 and success is reported on the third.
			// If the second fails, failed is set and later results are ignored.
			final int[] remaining = {pluginOverrides.size()};
			final boolean[] failed = {false};
			for (final String pluginName : pluginOverrides.keySet()) {
				final String overridePath = pluginOverrides.get(pluginName);
				// The plugin name is quoted, but the override path goes in as a raw JavaScript
				// expression, so it must already be valid JavaScript, such as a quoted string.
				final String javascriptCall = "IntuitWebShell.refreshPlugin(\"" + pluginName + "\", " + overridePath + ")";
				Logger.logDebug(TAG, "overridePlugins : Overriding '" + pluginName + "' with: " + overridePath);

				WebPromiseHelper.evaluateJavaScriptPromise(javascriptCall, mWebView, new IPromiseCallback() {
					@Override
					public void callback(Object response, AppShellError error) {
						if (error == null) {
							Logger.logDebug(TAG, "overridePlugins : " + pluginName + " done!");
						} else {
							Logger.logDebug(TAG, "overridePlugins failed: " + error.toString());
						}
						if (failed[0]) {
							return;
						}
						if (error != null) {
							failed[0] = true;
							promiseCallback.callback(response, error);
						} else if (--remaining[0] == 0) {
							promiseCallback.callback(response, null);
						}
					}
				});
			}
		}
		// Logged after the refresh calls are issued, not after they complete.
		Logger.logDebug(TAG, "overridePlugins : all done!");
	}

	/**
	 * Completes the pending load with this proxy and clears the callback, so later calls do
	 * nothing until load is called again.
	 */
	public void webShellLoaded() {
		if (mWebShellCallback != null ) {
			mWebShellCallback.onSuccess(WebShellProxy.this);
			mWebShellCallback = null;
		}
	}

	/**
	 * On KITKAT and later, evaluates the page's global JSBridge. A result of "null" means it is
	 * missing, so the page is reloaded. The reload runs bridge setup again through onPageFinished,
	 * and the next "loaded" event reloads any widget. Older releases skip the check.
	 */
	public void verifyJavascriptBridge() {

		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					mWebView.evaluateJavascript("JSBridge", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							Log.i(TAG, "Received value about JSBridge: " + value);
							if ("null".equals(value)) {
								Log.i(TAG, "Refreshing the WebView because the JSBridge is null...");
								mWebView.reload();
							}
						}
					});


				}
			}
		});
	}

	private void cancelWebShellCheckEventTimer() {
		if(mWebShellTimer != null){
			Logger.logDebug(TAG, "cancel webshell timer");
			mWebShellTimer.cancel();
			mWebShellTimer = null;
		}

	}

	/**
	 * Uses the configured request timeout as both the total time and the tick interval, in
	 * milliseconds as CountDownTimer expects.
	 */
	private void startWebShellCheckEventTimer() {
		if (mWebShellTimer == null) {
			Logger.logDebug(TAG, "start webshell timer");
			mWebShellTimer = new WebShellTimer(ConfigManager.getInstance().getRequestTimeOutInterval(),
					ConfigManager.getInstance().getRequestTimeOutInterval());
			mWebShellTimer.start();
		}
	}

	/**
	 * Always fails with UnSupportedOperation; this proxy does not act on widget UI element
	 * actions.
	 */
	@Override
	public void handleWidgetUIElementAction(WidgetElement element, IErrorCallback callback) {
		callback.errorOccurred(new AppShellError("com.intuit.webshell.shell",
				AppShellErrorCodes.WebShellErrorCode.UnSupportedOperation.getValue(),
				"No widget yet to send the UI element actions"));
	}

	/**
	 * Asks the session to refresh. On success the page's sessionDidRefresh is called on the main
	 * thread, through a javascript: URL below KITKAT. A refresh failure is only logged.
	 */
	private void handleSessionExpired() {
		mWebSession.handleSessionExpired(new ICompletionCallback<String>() {
			@Override
			public void onFailure(AppShellError error) {
				Logger.logError(TAG, error.toString());
			}

			@Override
			public void onSuccess(String s) {
				if (mWebView != null) {
					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								mWebView.loadUrl("javascript:(function() {IntuitWebShell.sessionDidRefresh();})()");
							} else {
								mWebView.evaluateJavascript("IntuitWebShell.sessionDidRefresh()", null);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns the effective shell URL, including appended context parameters and any redirect
	 * taken before the bridge loaded.
	 */
	@VisibleForTesting
	public String getShellUrl() {
		return this.mShellUrl;
	}
}
