package com.intuit.intuitappshelllib.config;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.intuit.intuitappshelllib.AppDynamics.AppDPerformanceConfig;
import com.intuit.intuitappshelllib.Logger;

/**
 * Process-wide holder for the host app's AppConfig and the shell core config.
 */
public class ConfigManager {

    /*
        Should be accessed via getInstance()
     */
    private static ConfigManager sConfigManagerInstance = null;
    private AppConfig mAppConfig;

    /**
     * Config about AppShellCore
     */
    private AppShellCoreConfig mAppShellCoreConfig;

    /**
     * Method to get the shared ConfigManager instance
     *
     * @return The shared ConfigManager instance
     */
    public static ConfigManager getInstance() {
        // Created lazily on first call. After destroyInstance, the next call makes a fresh
        // instance whose config getters return null until initConfig runs.
        if (ConfigManager.sConfigManagerInstance == null) {
            ConfigManager.sConfigManagerInstance = new ConfigManager();
        }
        return sConfigManagerInstance;
    }

    /**
     * Method to destroy the ConfigManager instance
     */
    public static void destroyInstance() {
        // Both configs are dropped along with the instance, but code holding the old reference
        // keeps using it.
        sConfigManagerInstance = null;
    }

    /**
     * Getting QBOHeaderEdgeTypeKey from the shell config properties
     *
     * @return The QBOHeaderEdgeTypeKey
     */
    public String getQBOHeaderEdgeTypeKey() {
        // The shell-config getters need setShellConfig or initConfig to have run first. They guard
        // only against missing properties.
        return (mAppShellCoreConfig.getShellConfigProperties() != null) ? mAppShellCoreConfig.getShellConfigProperties().qboHeaderEdgeTypeKey : null;
    }

    /**
     * Getting QBOHeaderEdgeType from the shell config properties
     *
     * @return The QBOHeaderEdgeType
     */
    public String getQBOHeaderEdgeType() {
        return (mAppShellCoreConfig.getShellConfigProperties() != null) ? mAppShellCoreConfig.getShellConfigProperties().qboHeaderEdgeType : null;
    }

    /**
     * returns the IUS Hydration Url for the given environment
     *
     * @param pEnvironmentType the environment to look up
     * @return HydrationUrl
     */
    public String getIUSHydrationUrl(EnvironmentType pEnvironmentType) {
        // Returns null when properties are absent, the url map is empty, the environment is null,
        // or the enum name has no entry.
        return (mAppShellCoreConfig.getShellConfigProperties() != null && !mAppShellCoreConfig.getShellConfigProperties().iusHydrationUrl.isEmpty() && pEnvironmentType != null) ? mAppShellCoreConfig.getShellConfigProperties().iusHydrationUrl.get(pEnvironmentType.name()) : null;
    }

    /**
     * returns the QBO Hydration Url for a given brand
     *
     * @param pEnvironmentType the environment to look up
     * @param pBrandKey value substituted for "%@" in the url pattern
     * @return HydrationUrl
     */
    public String getQBOHydrationUrl(EnvironmentType pEnvironmentType, String pBrandKey) {
        String qboHydrationUrl = null;
        if (mAppShellCoreConfig.getShellConfigProperties() != null &&
            mAppShellCoreConfig.getShellConfigProperties().qboHydrationUrl != null && pEnvironmentType != null) {
            String urlPattern = mAppShellCoreConfig.getShellConfigProperties().qboHydrationUrl.getUrlForEnvironment(pEnvironmentType);
            // A blank pattern or an empty brand key gives null. Every "%@" is replaced, e.g.
            // "a%@b" with "qb" gives "aqbb".
            if (!TextUtils.isEmpty(urlPattern) && !TextUtils.isEmpty(urlPattern.trim()) && !TextUtils.isEmpty(pBrandKey)) {
                String referenceChar = "%@";
                qboHydrationUrl = urlPattern.replace(referenceChar, pBrandKey);
            }
        }
        return qboHydrationUrl;
    }

    /**
     * Getting the Appname from the AppConfig
     *
     * @return The appName
     */
    public String getAppName() {
        return (mAppConfig != null) ? mAppConfig.appName : null;
    }

    /**
     * Getting the appVersion from the AppConfig
     *
     * @return The appVersion
     */
    public String getAppVersion() {
        return (mAppConfig != null) ? mAppConfig.appVersion : null;
    }

    /**
     * Getting the appId from the AppConfig
     *
     * @return The appId
     */
    public String getAppID() {
        return (mAppConfig != null) ? mAppConfig.appID : null;
    }

    /**
     * Getting the AppDPerformanceConfig from the AppConfig
     *
     * @return The AppDPerformanceConfig
     */
    public AppDPerformanceConfig getAppDPerformanceConfig() {
        return (mAppConfig != null) ? mAppConfig.appDPerformanceConfig : null;
    }

    /**
     * Getting the request time out interval from the AppConfig
     *
     * @return The request time out interval
     */
    public long getRequestTimeOutInterval() {
        // Unlike the other getters there is no null check, so initConfig with a non-null AppConfig
        // must have run first.
        return mAppConfig.requestTimeOutInterval;
    }

    /**
     * setting the request time out interval to be used  from the AppConfig
     */
    public void setRequestTimeOutInterval(long value) {
        mAppConfig.requestTimeOutInterval = value;
    }

    /**
     * Getting the environment type from the AppConfig
     *
     * @return The EnvironmentType
     */
    public EnvironmentType getAppEnvironment() {
        return (mAppConfig != null) ? mAppConfig.environmentType : null;
    }

    /**
     * Getting the initialized objects of AppConfig
     *
     * @return The AppConfig object
     */
    public AppConfig getAppConfig() {
        return mAppConfig;
    }

    /**
     * Getting the initialized objects of AppShellCoreConfig
     *
     * @return The AppShellCoreConfig object
     */
    public AppShellCoreConfig getShellConfig() {
        return mAppShellCoreConfig;
    }

    /**
     * Setting the AppShellCoreConfig instance
     *
     * @param pShellConfig the AppShellCoreConfig to use
     */
    public void setShellConfig(AppShellCoreConfig pShellConfig) {
        this.mAppShellCoreConfig = pShellConfig;
    }

    /**
     * Null until initConfig. WidgetEventMessageHandler reads string resources through it.
     */
    public Context getAppContext() {
        return (mAppConfig != null) ? mAppConfig.applicationContext : null;
    }

    public Application getApplication() {
        return (mAppConfig != null) ? mAppConfig.application : null;
    }

    /* Methods used for config settings */

    /**
     * Initialize all config objects from the given AppConfig
     *
     * @param pAppConfig the AppConfig provided by the application
     */
    public void initConfig(AppConfig pAppConfig) {
        // Replaces any earlier config and always builds a new AppShellCoreConfig, discarding one
        // set through setShellConfig. initShellConfig reads applicationContext, so pAppConfig must
        // be non-null.
        mAppConfig = pAppConfig;
        if (mAppConfig != null) {
            Logger.setLogLevel(mAppConfig.logLevel);
        }
        initShellConfig();
    }

    private void initShellConfig() {
        mAppShellCoreConfig = new AppShellCoreConfig(mAppConfig.applicationContext);
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ConfigManager() {
    }
}
