package com.intuit.qbes.mobilescanner.networking;

import android.app.Application;

import com.intuit.intuitappshelllib.HostAppState.BackgroundManager;

/**
 * The app's name for the app shell's BackgroundManager: tells listeners when the app as a whole comes
 * to the foreground and goes to the background.
 */
public class Foreground {

    public interface Listener extends BackgroundManager.Listener {
    }

    private static Foreground instance;

    private final BackgroundManager manager;

    private Foreground(BackgroundManager manager) {
        this.manager = manager;
    }

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground(BackgroundManager.get(application));
        }
        return instance;
    }

    public void addListener(Listener listener) {
        manager.registerListener(listener);
    }
}
