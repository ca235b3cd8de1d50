/*
 * Exercises the page side of a web session against the shell's Bridge and, separately, two bridge
 * message handlers. The shadow records the WebView that loads a URL, and post and idle let the
 * first test act as the page: each post sends a message JSON with a fresh callback ID, runs the
 * main looper, and parses the completePromise call native evaluated last. The first test keeps a
 * fixed order: load the configuration, prepare the session, finish the page load and check the
 * injected script, announce "loaded", send messages of several categories, then load a widget
 * through a promise round trip. The second test calls ActionMessageHandler and UIMessageHandler
 * directly with bad data and expects an error from each.
 */
package com.intuit.intuitappshelllib.webshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.callbacks.IWidgetCallback;
import com.intuit.appshellwidgetinterface.widget.IWidget;
import com.intuit.appshellwidgetinterface.widget.WidgetLoadInitialProperties;
import com.intuit.intuitappshelllib.AppSandbox;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.bridge.Bridge;
import com.intuit.intuitappshelllib.bridge.IBridgeResponderCompletionHandler;
import com.intuit.intuitappshelllib.bridge.handlers.ActionMessageHandler;
import com.intuit.intuitappshelllib.bridge.handlers.UIMessageHandler;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.hydration.WebSessionConfig;
import com.intuit.intuitappshelllib.widget.WidgetFactory;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.networking.AppController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A caller's web session on the shell the app starts (README example). Robolectric's WebView
 * neither loads the page nor runs scripts, so the test plays the page: it reports the page loaded,
 * answers the injection of js/MobileShell.js, and posts through "JSBridge" what MobileShell.js
 * posts; it reads what native sends back to MobileShell.completePromise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSessionBridgeTest.ShadowSessionWebView.class)
public class WebSessionBridgeTest {

    /** Keeps the WebView the session loads its page into. */
    @Implements(WebView.class)
    public static class ShadowSessionWebView extends ShadowWebView {
        /**
         * Static so the test can read it without a shadow instance; each loadUrl overwrites it, so
         * it holds the WebView that loaded most recently.
         */
        static WebView loaded;
        /**
         * Robolectric injects the real WebView this shadow belongs to.
         */
        @RealObject private WebView webView;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded = webView;
            // Calling super keeps ShadowWebView's own bookkeeping, which getLastLoadedUrl and the
            // other shadow getters read later.
            super.loadUrl(url);
        }
    }

    /**
     * One plugin holding a web session "local" whose shell page is a bundled asset, and a web
     * widget "hello" bound to that session; the widget's id and version reappear in the loadWidget
     * call the page receives.
     */
    private static final String SHELL_CONFIG = "{\"pluginsConfig\":[{\"id\":\"local\","
            + "\"extensions\":{\"webSessions\":[{\"name\":\"local\",\"webShell\":{\"type\":\"qbo\",\"url\":\"file:///android_asset/shell.html\"}}]},"
            + "\"widgets\":{\"hello\":{\"type\":\"web\",\"id\":\"hello\",\"version\":\"1.0.0\",\"webSession\":\"local\"}}}]}";

    private Bridge bridge;
    /**
     * Counter behind post's callback IDs, giving "MobileShell1", "MobileShell2" and so on, so that
     * each reply can be matched to its message.
     */
    private int lastCallbackID;

    @Test
    public void pageMessagesReachTheAppAndAWidgetLoadsIntoTheSession() throws Exception {
        AppShell shell = AppShell.getInstance();
        shell.loadShellConfiguration(SHELL_CONFIG);
        // Collects every onSuccess call; the test expects exactly one, with an empty error list,
        // once the shell reports "loaded".
        final List<List<AppShellError>> prepared = new ArrayList<>();
        shell.prepareWebSession(shell.getWebSessionManager().getWebSessions().toArray(new WebSessionConfig[0]),
                new ICompletionCallback<List<AppShellError>>() {
                    @Override
                    public void onSuccess(List<AppShellError> errors) {
                        prepared.add(errors);
                    }

                    @Override
                    public void onFailure(AppShellError error) {
                        throw new AssertionError(error.toString());
                    }
                });
        // Runs queued main-looper work so that the session's WebView has called loadUrl before the
        // shadow's static field is read.
        idle();
        WebView webView = ShadowSessionWebView.loaded;
        ShadowWebView page = shadowOf(webView);
        // Only the prefix up to "?locale=" is fixed; the locale value after it is not checked.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("file:///android_asset/shell.html?locale="));

        // The page finishes loading: native injects MobileShell.js, the script reports "true".
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        idle();
        String injection = page.getLastEvaluatedJavascript();
        // The injection carries the script Base64-encoded inside atob('...'); adding 6 skips
        // "atob('" and the next "')" ends the encoded text.
        int start = injection.indexOf("atob('") + 6;
        String script = injection.substring(start, injection.indexOf("')", start));
        // The decoded text must equal the asset read as UTF-8, so the page receives MobileShell.js
        // unchanged.
        assertEquals(asset("js/MobileShell.js"), new String(Base64.decode(script, Base64.DEFAULT), "UTF-8"));
        // Answers the evaluation as the page would once the script has run; the JSBridge interface
        // is fetched after that.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        bridge = (Bridge) page.getJavascriptInterface("JSBridge");

        // The shell tells native it has loaded: the session is ready.
        assertEquals("resolve", post("webShellEvent", "handle", "{\"name\":\"loaded\"}", "{}").getString("verb"));
        assertEquals(1, prepared.size());
        assertTrue(prepared.get(0).toString(), prepared.get(0).isEmpty());

        // Each post returns the parsed completePromise argument, where "verb" is resolve or reject
        // and "payload" carries any result.
        JSONObject hostAppInfo = post("context", "getHostAppInfo", "{}", "{}");
        assertEquals("resolve", hostAppInfo.getString("verb"));
        assertEquals(AppController.getInstance().getString(R.string.app_name), hostAppInfo.getJSONObject("payload").getString("appName"));
        assertEquals("resolve", post("analytics", "", "{\"eventName\":\"viewed\",\"eventData\":{\"object\":\"widget\",\"action\":\"viewed\"}}", "{}").getString("verb"));
        // The app sets no data delegate on its sandbox: the shell's default has no data to give.
        assertEquals("reject", post("data", "getData", "{\"data\":{\"key\":\"company\"}}", "{}").getString("verb"));
        assertEquals("resolve", post("help", "showTopic", "{\"data\":{\"topic\":\"scanning\"}}", "{}").getString("verb"));
        assertEquals("resolve", post("logging", "", "{\"levelName\":\"info\",\"message\":\"page ready\"}", "{}").getString("verb"));
        assertEquals("resolve", post("performance", "", "{\"profile\":{\"_profileName\":\"pageLoad\","
                + "\"_marks\":{\"start\":\"2026-01-01T10:00:00.000Z\"},\"_data\":{\"end\":\"1500\"},"
                + "\"_measureStartTimes\":{\"end\":\"2026-01-01T10:00:00.000Z\"}}}", "{}").getString("verb"));
        // A widget event needs a widgetId in the context: with "hello" it resolves, and with an
        // empty context the next line expects a reject.
        assertEquals("resolve", post("widgetEvent", "handle", "{\"name\":\"shown\",\"data\":{}}", "{\"widgetId\":\"hello\"}").getString("verb"));
        assertEquals("reject", post("widgetEvent", "handle", "{\"name\":\"shown\"}", "{}").getString("verb"));

        // A widget of the session: native asks the page to load it and waits for the promise.
        final List<IWidget> created = new ArrayList<>();
        final List<IWidget> loadedWidgets = new ArrayList<>();
        // No idle is needed here, because created already holds the widget on the next line.
        shell.createWidget("hello", new Callback(created));
        assertEquals(1, created.size());
        WidgetFactory.Widget widget = (WidgetFactory.Widget) created.get(0);
        // loadWidget asks the page to load the widget and waits, so loadedWidgets stays empty
        // until the page resolves the promise.
        widget.webShellProxy.loadWidget(widget, null, new WidgetLoadInitialProperties(), new Callback(loadedWidgets));
        idle();
        String call = page.getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("MobileShell.callPromiseFunction("));
        // The JSON argument is the text between the first "(" and the last ")".
        JSONObject request = new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        assertEquals("IntuitWebShell.loadWidget('hello', '1.0.0',{});", request.getString("functionCallStr"));
        assertTrue(loadedWidgets.isEmpty());
        // Resolving with the promise ID native sent completes the load; post still checks that
        // this message got its own completePromise reply.
        post("promise", "resolve", "{\"promiseCallbackID\":\"" + request.getString("promiseCallbackID") + "\",\"result\":\"\"}", "{}");
        assertEquals(1, loadedWidgets.size());
        assertEquals("hello", loadedWidgets.get(0).getWidgetId());
    }

    @Test
    public void aDoActionWithoutItsActionAndUiElementsThatAreNoJsonAreRefused() {
        final List<AppShellError> errors = new ArrayList<>();
        IBridgeResponderCompletionHandler reply = new IBridgeResponderCompletionHandler() {
            @Override
            public void complete(BridgeMessage message, Object payload, AppShellError error) {
                errors.add(error);
            }
        };
        // The data holds no action, so doAction must report an error.
        new ActionMessageHandler().handleMessage(new AppSandbox(), message("actions", "doAction", "{}"), reply);
        // "elements" is not JSON, so displayShellElements must report an error; this handler is
        // built with null.
        new UIMessageHandler(null).handleMessage(new AppSandbox(), message("ui", "displayShellElements", "elements"), reply);
        // Each handler must call the completion exactly once with a non-null error.
        assertEquals(2, errors.size());
        assertNotNull(errors.get(0));
        assertNotNull(errors.get(1));
    }

    /** A message as Bridge reads it from the page, its payload holding only data, its context the widget. */
    private static BridgeMessage message(String category, String command, String data) {
        BridgeMessage message = new BridgeMessage();
        message.category = category;
        message.command = command;
        message.payload = new HashMap<>();
        message.payload.put("data", data);
        message.context = new HashMap<>();
        message.context.put("widgetId", "hello");
        return message;
    }

    /** Posts a message as MobileShell.sendMessage does; gives native's answer to completePromise. */
    private JSONObject post(String category, String command, String payload, String context) throws Exception {
        // Pre-increment, so the first message gets "MobileShell1".
        String callbackID = "MobileShell" + (++lastCallbackID);
        bridge.msgToNative(new JSONObject().put("category", category).put("command", command)
                .put("context", new JSONObject(context)).put("payload", new JSONObject(payload))
                .put("callbackID", callbackID).toString());
        idle();
        // Reads from the WebView kept by the shadow, so post only works after the session page has
        // been loaded.
        String reply = shadowOf(ShadowSessionWebView.loaded).getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("MobileShell.completePromise("));
        JSONObject answer = new JSONObject(reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')')));
        // A matching callback ID shows that this reply answers this message and not an earlier
        // one.
        assertEquals(callbackID, answer.getString("callbackID"));
        return answer;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the whole asset as UTF-8 text through a 4096-byte buffer, stopping once read returns
     * no more bytes.
     */
    private static String asset(String name) throws Exception {
        try (InputStream in = AppController.getInstance().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Collects each widget reported to onSuccess into the given list, and turns any failure into
     * an AssertionError that fails the test.
     */
    private static class Callback implements IWidgetCallback {
        private final List<IWidget> widgets;

        Callback(List<IWidget> widgets) {
            this.widgets = widgets;
        }

        @Override
        public void onSuccess(IWidget widget) {
            widgets.add(widget);
        }

        @Override
        public void onFailure(AppShellError error) {
            throw new AssertionError(error.toString());
        }
    }
}
