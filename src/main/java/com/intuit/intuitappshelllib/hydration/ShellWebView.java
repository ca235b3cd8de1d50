/*
 * Wraps a WebView with JavaScript and DOM storage switched on and installs one WebViewClient that
 * passes page starts, page finishes, main-frame errors and navigation decisions to a single
 * listener. The listener can be set or replaced at any time through setShellWebViewEventListener.
 * Until one is set, events are dropped and every navigation loads inside the view.
 */
package com.intuit.intuitappshelllib.hydration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A JavaScript-enabled WebView that reports its page events to one listener.
 */
public class ShellWebView extends WebView {

    public interface ShellWebViewEventListener {
        void onPageFinished(String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        /**
         * onHttpError carries the status code and reason phrase of an HTTP response, while
         * onErrors carries a load failure that produced no response.
         */
        void onHttpError(int errorCode, String description, String failingUrl);

        void onErrors(int errorCode, String description, String failingUrl);

        /**
         * Returning true stops the WebView from loading the URL itself.
         */
        boolean shouldOverrideUrlLoading(String url);
    }

    private ShellWebViewEventListener listener;

    @SuppressLint("SetJavaScriptEnabled")
    public ShellWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // DOM storage gives page scripts localStorage and sessionStorage, which are off by
        // default.
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                // Only main-frame failures are passed on, so an image or script that fails inside
                // the page is ignored.
                if (listener != null && request.isForMainFrame()) listener.onHttpError(response.getStatusCode(), response.getReasonPhrase(), request.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (listener != null && request.isForMainFrame()) listener.onErrors(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // With no listener this returns false, so the WebView loads the URL itself.
                return listener != null && listener.shouldOverrideUrlLoading(request.getUrl().toString());
            }
        });
    }

    public void setShellWebViewEventListener(ShellWebViewEventListener listener) {
        this.listener = listener;
    }
}
