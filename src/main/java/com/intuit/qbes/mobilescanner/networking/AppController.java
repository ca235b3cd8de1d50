package com.intuit.qbes.mobilescanner.networking;

import android.app.Application;

import com.intuit.qbes.mobilescanner.AppShellManager;

/**
 * The app's Application: reachable from anywhere through getInstance(); on start it sets up the
 * app shell and its analytics.
 */
public class AppController extends Application {

    private static AppController sInstance;

    public static synchronized AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        AppShellManager.INSTANCE.initializeAppShell(this);
    }
}
