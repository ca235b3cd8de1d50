/*
 * Holds the settings an application supplies to the shell: identity, version, environment,
 * logging, locale and timeouts. The context, ID and token are fixed at construction, while other
 * fields stay public and mutable. ConfigManager.initConfig stores this object, applies logLevel to
 * Logger, and builds the core config from applicationContext.
 */
package com.intuit.intuitappshelllib.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.intuit.intuitappshelllib.AppDynamics.AppDPerformanceConfig;
import com.intuit.intuitappshelllib.LogLevel;
import com.intuit.intuitappshelllib.util.Utils;

import java.util.Locale;

public class AppConfig {

    public final Context applicationContext;
    public final String appID;
    public final String appToken;
    public String appName;
    public String appVersion;
    public EnvironmentType environmentType;
    public LogLevel logLevel;
    public Locale locale;
    /**
     * When this stays null or empty, getUserAgent returns its input unchanged.
     */
    public String chromeVersion = null;
    /**
     * Default timeout, which ConfigManager exposes and can overwrite through
     * setRequestTimeOutInterval.
     */
    public long requestTimeOutInterval = 60000;
    public Application application;


    public AppConfig(
            String appName,
            String appVersion,
            String appID,
            String appToken,
            EnvironmentType environmentType,
            Context applicationContext) {

        // Logging defaults to WARN. It must be changed before ConfigManager.initConfig, which
        // applies it only once.
        this.logLevel = LogLevel.WARN;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appID = appID;
        this.appToken = appToken;
        this.environmentType = environmentType;
        this.applicationContext = applicationContext;
    }



    /*
        Only for testing, this function overrides the user agent with the override chrome version (if one is set)
     */
    public String getUserAgent(String finalUserAgent) {
        // A non-empty override replaces the Chrome version in the given user agent via Utils.
        if (!TextUtils.isEmpty(this.chromeVersion)) {
            return Utils.replaceUserAgentStringForTesting(finalUserAgent, this.chromeVersion);
        }
        return finalUserAgent;
    }

    /**
     * Package-private so that ConfigManager, in the same package, can read it through
     * getAppDPerformanceConfig.
     */
    AppDPerformanceConfig appDPerformanceConfig;

    public void setAppDPerformanceConfig(AppDPerformanceConfig pAppDPerfomanceConfig) {
        appDPerformanceConfig = pAppDPerfomanceConfig;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
