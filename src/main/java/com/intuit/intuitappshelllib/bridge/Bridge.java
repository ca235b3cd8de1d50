/*
 * Connects a WebView's JavaScript to native code in both directions. The constructor registers the
 * object under the name JSBridge, so page script can call msgToNative with a JSON string.
 * BridgeUtils parses that string into a BridgeMessage and hands it to the IBridgeResponder. The
 * responder's completion handler sends the result back through completePromise as a call to
 * MobileShell.completePromise. loadJS goes the other way, reading a script from the assets' js
 * folder and appending it to the page head. Every WebView access is posted to the main looper,
 * because msgToNative runs on a WebView-supplied thread rather than the UI thread.
 */
package com.intuit.intuitappshelllib.bridge;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.intuitappshelllib.AppShell;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.bridge.json.BridgeMessage;
import com.intuit.intuitappshelllib.util.AppShellFileUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Bridge {

    private static final String TAG = "Bridge";

    /**
     * Name of the page object whose completePromise function receives every response built in
     * completePromise.
     */
    public static final String MobileShellBridge = "MobileShell";
    public static final String PromiseBridge = "Promise";

    private final String JSBRIDGE;

    private final WebView mWebView;
    private final IBridgeResponder mMessageDelegate;

    /**
     * Page script reaches this object as JSBridge; per WebView behavior, an added interface is
     * available to pages loaded after the call.
     */
    public Bridge(final WebView view, final IBridgeResponder messageListener) {
        JSBRIDGE = "JSBridge";
        this.mWebView = view;
        this.mMessageDelegate = messageListener;
        mWebView.addJavascriptInterface(this, JSBRIDGE);
    }

    /**
     * A method to inject the rendered javascript file'
     *
     * @param javaScriptFileName - Name of Javascript file.
     * @param context            - Application Context
     */
    public void loadJS(final String javaScriptFileName, final Context context, final ValueCallback<String> resultCallback) {

        InputStream inputStream = null;
        try {
            // getJSBridge appends the .js suffix and reads from the js/ assets folder, so the name
            // "bridge" reads js/bridge.js, and the whole stream is copied into a buffer sized by
            // available().
            inputStream = getJSBridge(javaScriptFileName, context);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 without line wraps turns the file into one token of letters, digits, '+', '/'
            // and '=', so quotes or newlines in the script can't break the JavaScript string
            // literal below; window.atob decodes it in the page.
            final String bufferSring = Base64.encodeToString(buffer, Base64.NO_WRAP);

            final String javascript = "(function() {"
                    + "var parent = document.getElementsByTagName('head').item(0);"
                    + "var script = document.createElement('script');"
                    + "script.type = 'text/javascript';"
                    // The browser BASE64-decodes the string into the script
                    + "script.innerHTML = window.atob('" + bufferSring + "');"
                    + "parent.appendChild(script); return true;" + "})();";

            new Handler(Looper.getMainLooper()).post(new Runnable() {  // the WebView is accessed on the UI thread
                @Override
                public void run() {

                    // Before KitKat there is no evaluateJavascript, so the script runs through a
                    // javascript: URL and "true" is reported without a real result. On newer
                    // versions the callback receives the script's own return value.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        mWebView.loadUrl("javascript:" + javascript);
                        resultCallback.onReceiveValue("true");
                    } else {
                        mWebView.evaluateJavascript(javascript, resultCallback);
                    }
                }
            });


        } catch (IOException e1) {
            // On a read failure the callback receives "false" on the calling thread, and nothing
            // is posted to the WebView.
            resultCallback.onReceiveValue("false");
        }
    }

    private InputStream getJSBridge(String jsFileName, Context context) throws IOException {
        return AppShellFileUtil.readFileFromAssetsAsInputStream("js/", jsFileName + ".js", context);
    }

    /**
     * Sends the result of a bridge message back to the web view
     * as "MobileShell.completePromise(payload)".
     */

    private void completePromise(final BridgeMessage message,
                                 final Object payload,
                                 final AppShellError error) {

        // The payload is serialized inside the posted runnable, so the JSON reflects the payload
        // object's state when the main thread runs it, not when completePromise was called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {  // the WebView is accessed on the UI thread
                                                                   @Override
                                                                   public void run() {

                                                                       String payloadString;
                                                                       // A null message, which the responder may pass to
                                                                       // complete, yields a response with no callbackID.
                                                                       if (message != null) {
                                                                           payloadString = createPayloadString(message.callbackID, payload, error);
                                                                       } else {
                                                                           payloadString = createPayloadString(null, payload, error);
                                                                       }

                                                                       Logger.logDebug(TAG, "Payload String " + payloadString);
                                                                       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                                           mWebView.loadUrl("javascript:(function() {" +
                                                                                   MobileShellBridge + "." + "completePromise(" + payloadString + ")" +
                                                                                   ";" + "})();");

                                                                           // Reset the loading widget polyfill flag
                                                                           if (AppShell.getInstance().polyfillLoadingWidget) {
                                                                               AppShell.getInstance().polyfillLoadingWidget = false;
                                                                           }
                                                                       } else {
                                                                           // The script's return value is not needed, so no
                                                                           // result callback is given.
                                                                           mWebView.evaluateJavascript(MobileShellBridge + "." + "completePromise(" + payloadString + ")" + ";", null);
                                                                       }
                                                                   }
                                                               }
        );
    }

    /**
     * An error makes the verb "reject" and leaves payload unset; otherwise the verb is "resolve"
     * with the payload. Example: callbackID "7" and payload "ok" give JSON with callbackID "7",
     * verb "resolve" and payload "ok". Gson omits null fields by default, so a null callbackID or
     * payload is absent from the string.
     */
    private String createPayloadString(String callbackID, Object payload, AppShellError error) {
        BridgeResponse bridgeResponse = new BridgeResponse();
        bridgeResponse.callbackID = callbackID;
        if (error != null) {
            bridgeResponse.verb = "reject";
        } else {
            bridgeResponse.verb = "resolve";
            bridgeResponse.payload = payload;
        }
        return new Gson().toJson(bridgeResponse, BridgeResponse.class);
    }

    /**
     * A function that receive messages from JavaScript code.
     *
     * @param message Message string from the JavaScript
     */

    @JavascriptInterface
    public void msgToNative(String message) {

        // Empty input skips this log, then fails parsing and is logged as invalid below.
        if (!TextUtils.isEmpty(message)) {
            Logger.logDebug(TAG, "Message from JS: " + message);
        }
        JSONObject parsedObj = BridgeUtils.parseBridgeMessage(message);

        if (parsedObj != null) {
            // parsedObj is non-null here, so populateBridgeMessage returns a real message.
            BridgeMessage bridgeMessage = BridgeUtils.populateBridgeMessage(parsedObj);

            if (mMessageDelegate != null) {
                // complete may be called from any thread, since completePromise posts to the main
                // looper itself. An error is both sent to the page as a rejection and reported to
                // the delegate's handleError.
                mMessageDelegate.handleMessage(bridgeMessage, new IBridgeResponderCompletionHandler() {
                    @Override
                    public void complete(BridgeMessage originatingBridgeMessage, Object payload, AppShellError error) {
                        completePromise(originatingBridgeMessage, payload, error);

                        if (error != null) {
                            mMessageDelegate.handleError(error);
                        }
                    }
                });
            } else {
                // With no responder, each message is resolved with no payload, so the page's
                // promise still settles.
                completePromise(bridgeMessage, null, null);
            }

        } else {
            Logger.logError(TAG, "Invalid bridge message.");
        }
    }
}
