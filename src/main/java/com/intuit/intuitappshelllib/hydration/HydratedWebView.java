package com.intuit.intuitappshelllib.hydration;

import android.content.Context;
import android.content.MutableContextWrapper;

/**
 * The WebView of a web session. It is built on a MutableContextWrapper so that a widget's screen
 * can lend it its own context and give it back later.
 */
public class HydratedWebView extends ShellWebView {

    public HydratedWebView(MutableContextWrapper context) {
        super(context);
    }

    public void setContext(Context context) {
        ((MutableContextWrapper) getContext()).setBaseContext(context);
    }
}
