/*
 * Lets native code call a JavaScript function in a WebView and receive its outcome as a callback,
 * bounded by a timeout. evaluateJavaScriptPromise stores the callback under a fresh UUID, then on
 * the main thread starts a JSTimer and asks MobileShell.callPromiseFunction to run the given
 * function string. Whichever of resolve, reject or the timer's finish comes first removes the ID
 * from callbackMap and invokes the callback; later arrivals find no entry and return. Both static
 * maps are shared by all WebViews and keyed by the same ID.
 */
package com.intuit.intuitappshelllib.bridge;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.intuitappshelllib.AppShellErrorCodes;
import com.intuit.intuitappshelllib.Logger;
import com.intuit.intuitappshelllib.R;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WebPromiseHelper {

    /**
     * Pending callbacks keyed by promise ID; an entry lives only until the promise settles or
     * times out.
     */
    private static final Map<String, IPromiseCallback> callbackMap = new HashMap<>();
    private static final String FUNCTION_CALL_STR = "functionCallStr";
    private static final String TAG = "WebPromiseHelper";
    /**
     * Running timers keyed by the same ID, so resolve and reject can cancel the matching timeout.
     */
    private static final Map<String, WebPromiseHelper.JSTimer> sJSTimerMap = new HashMap<>();

    public static void evaluateJavaScriptPromise(final String functionCallString, final WebView webView, final IPromiseCallback promiseCallback) {
        // A random UUID keeps concurrent calls apart even when they run the same function string.
        final String promiseCallbackID = UUID.randomUUID().toString();
        callbackMap.put(promiseCallbackID, promiseCallback);

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(FUNCTION_CALL_STR, functionCallString);
        hashMap.put("promiseCallbackID", promiseCallbackID);

        // The function string travels as a JSON field, so JSONObject escapes any quotes in it
        // instead of letting them break the generated script.
        final String payloadStr = new JSONObject(hashMap).toString();
        Logger.logDebug(TAG, "Inside evaluateJavaScriptPromise");

        final String jsString = "MobileShell.callPromiseFunction("+payloadStr+");";

        new Handler(Looper.getMainLooper()).post(new Runnable() {  // the WebView is accessed on the UI thread
                                                                   @Override
                                                                   public void run() {
                                                                       // CountDownTimer delivers onFinish through the
                                                                       // looper of the thread that creates it, so building
                                                                       // the timer here runs the timeout on the main
                                                                       // thread. The timer starts before the script is
                                                                       // dispatched.
                                                                       startJSTimer(promiseCallback, promiseCallbackID, functionCallString);
                                                                       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                                                           webView.loadUrl("javascript:(function() {" + jsString + "})()");
                                                                       } else {
                                                                           // The returned value is ignored; the outcome arrives
                                                                           // later through resolve or reject.
                                                                           webView.evaluateJavascript(jsString, new ValueCallback<String>() {
                                                                               @Override
                                                                               public void onReceiveValue(String functionCallStr) {
                                                                               }
                                                                           });
                                                                       }
                                                                   }
                                                               }
        );
    }

    /*
    * Starts the timer for the web promise request.
    */
    private static void startJSTimer(final IPromiseCallback promiseCallback, final String callbackID, final String humanReadableOperation) {
        // Both the duration and the tick interval are the configured request timeout, so onFinish
        // fires once after that many milliseconds.
        WebPromiseHelper.JSTimer jsTimer = new WebPromiseHelper.JSTimer(ConfigManager.getInstance().getRequestTimeOutInterval(), ConfigManager.getInstance().getRequestTimeOutInterval(), new ICompletionCallback() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(AppShellError error) {
                // Wraps the timer's own error as mCausedBy and names the operation that timed out.
                AppShellError appShellError = new AppShellError("com.intuit.webshell.shell", AppShellErrorCodes.WebShellErrorCode.PromiseTimedOut.getValue(),
                        "Promise timed out while attempting operation: " + humanReadableOperation);
                appShellError.mCausedBy = error;
                sJSTimerMap.remove(callbackID);
                // If resolve or reject already removed the callback, the timeout is dropped, so
                // the callback runs at most once.
                if (callbackMap.remove(callbackID) == null) return;
                promiseCallback.callback(null, appShellError);
            }

        });
        jsTimer.start();
        sJSTimerMap.put(callbackID, jsTimer);
    }

    /**
     * The Promise would be fulfilled.
     * @param promiseCallbackID - The callbackID of the promise
     * @param response - The reponse object to be sent to the promise success block.
     */
    public static void resolve(String promiseCallbackID, Object response){
        // Cancelling first stops the timer from firing after the promise has settled.
        killTimer(promiseCallbackID);
        // An unknown or already settled ID gives null and is ignored.
        IPromiseCallback promiseCallback = callbackMap.remove(promiseCallbackID);
        if (promiseCallback == null) return;
        promiseCallback.callback(response, null);
    }

    /**
     * The promise would be rejected with error
     * @param promiseCallbackID - callbackID of the promise
     * @param errorObject - Either an object of Type error or AppShellError would be sent to the failure block of the promise.
     */
    public static void reject(String promiseCallbackID, Object errorObject) {
        killTimer(promiseCallbackID);
        IPromiseCallback promiseCallback = callbackMap.remove(promiseCallbackID);
        if (promiseCallback == null) return;
        Map<String,Object> errorMap = new HashMap<>();

        // The rejection reaches the caller only through string concatenation in the message; for
        // example, an errorObject of "boom" gives "WebPromise was rejected: boom".
        AppShellError appShellError = new AppShellError("com.intuit.webshell.shell", AppShellErrorCodes.WebShellErrorCode.PromiseRejected.getValue(),
                "WebPromise was rejected: "+errorObject);
        promiseCallback.callback(null, appShellError);
    }

    /**
     * Does nothing when no timer is registered for the ID.
     */
    private static void killTimer(String promiseCallbackID) {
        if (sJSTimerMap != null) {
            WebPromiseHelper.JSTimer jsTimer = sJSTimerMap.get(promiseCallbackID);
            if (jsTimer != null) {
                jsTimer.cancel();
                sJSTimerMap.remove(promiseCallbackID);
            }
        }
    }


    /**
     * Timer class instantiated upon a JS promise request. In the event the promise does not resolve or reject within the timeout parameter,
     * the callback is fired.
     */
    private static class JSTimer extends CountDownTimer {

        private final ICompletionCallback mCallback;

        private JSTimer(long millisInFuture, long countDownInterval, ICompletionCallback callback) {
            super(millisInFuture, countDownInterval);
            mCallback = callback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The message starts empty and is replaced by the localized promise_timed_out string
            // when an application context is configured.
            AppShellError error = new AppShellError("com.intuit.webshell.shell", AppShellErrorCodes.WebShellErrorCode.PromiseTimedOut.getValue(), "");

            Context context = ConfigManager.getInstance().getAppContext();
            if (context != null) {
                error.mMessage = context.getString(R.string.promise_timed_out);
                error.mDetailMessage = context.getString(R.string.promise_timed_out);
            }

            // Passes the error to startJSTimer's callback, which wraps it, clears both map entries
            // and notifies the caller.
            mCallback.onFailure(error);
        }
    }
}
