package com.intuit.qbes.mobilescanner.WebViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows the page at mHelpUrl, which the subclasses' newInstance set, in a WebView that keeps the
 * links it follows inside itself.
 */
public class BaseWebView extends Fragment {

    protected static String mHelpUrl;

    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        if (mUrl == null) {
            mUrl = mHelpUrl;
        }
        webView.loadUrl(mUrl);
        return webView;
    }
}
