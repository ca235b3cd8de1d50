/*
 * Fallback context delegate. Host and server info are rebuilt from ConfigManager's current
 * AppConfig on every call. Realm, user and widget info are null. The async getters complete at
 * once, so callers waiting on them are not left hanging.
 */
package com.intuit.intuitappshelllib.eventBase;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.appshellwidgetinterface.sandbox.AbstractContextDelegate;
import com.intuit.appshellwidgetinterface.sandbox.Environment;
import com.intuit.intuitappshelllib.config.AppConfig;
import com.intuit.intuitappshelllib.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Used until the host sets its own: host and server info come from the shell's AppConfig; there
 * is no realm, user or widget.
 */
public class DefaultContextDelegate extends AbstractContextDelegate {
    @Override
    public WidgetInfo getWidgetInfo() {
        return null;
    }

    @Override
    public HostAppInfo getHostAppInfo() {
        AppConfig config = ConfigManager.getInstance().getAppConfig();
        // Null while ConfigManager holds no AppConfig. appID fills two arguments, and the build
        // type is always "release".
        return config == null ? null : new HostAppInfo(config.appName, config.appVersion, config.appID, config.appToken, config.locale, "release", null, config.appID);
    }

    @Override
    public ServerInfo getServerInfo() {
        AppConfig config = ConfigManager.getInstance().getAppConfig();
        // Maps the enum by name: PROD gives Environment.parse("PROD"). Null when there is no
        // config or no environment type.
        return config == null || config.environmentType == null ? null : new ServerInfo(Environment.parse(config.environmentType.name()));
    }

    @Override
    public RealmInfo getRealmInfo() {
        return null;
    }

    @Override
    public void getRealmInfoAsync(ICompletionCallback<RealmInfo> completion) {
        // Completes at once with null, so a waiting caller continues without realm data.
        completion.onSuccess(null);
    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void getUserInfoAsync(ICompletionCallback<Object> completion) {
        completion.onSuccess(null);
    }

    @Override
    public void getAdditionalContextInfo(ICompletionCallback<Map<String, Object>> completion) {
        // Completes with an empty map rather than null.
        completion.onSuccess(new HashMap<String, Object>());
    }
}
