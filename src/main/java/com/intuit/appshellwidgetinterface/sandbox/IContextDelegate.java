package com.intuit.appshellwidgetinterface.sandbox;

import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface IContextDelegate extends IDelegate {

    WidgetInfo getWidgetInfo();
    HostAppInfo getHostAppInfo();
    ServerInfo getServerInfo();

    /**
     * Returns the realm info that is available for sync use.  If the realm info is not available yet it will return null.  If you are unsure
     * whether the realm info is ready use getRealmInfoAsync instead.
     * @return - Realm information that is available right now.
     */
    RealmInfo getRealmInfo();

    /**
     * Will retrieve the realm info asynchronously.  The completion callback provided will be called once the realm info is
     * available.  If there was an error in retrieving the realm info the completion callback's failure callback will be called
     * with an error.
     * @param completion - completion block to pass back realm info.
     */
    void getRealmInfoAsync(ICompletionCallback<RealmInfo> completion);


    /**
     * Returns the user info that is available for sync use.  If the user info is not available yet it will return null.  If you are unsure
     * whether the user info is ready use getUserInfoAsync instead.
     * @return - User information that is available right now.
     */
    UserInfo getUserInfo();

    /**
     * Will retrieve the user info asynchronously.  The completion callback provided will be called once the user info is
     * available.  If there was an error in retrieving the user info the completion callback's failure callback will be called
     * with an error.
     * @param completion - completion block to pass back user info.
     */
    void getUserInfoAsync(ICompletionCallback<Object> completion);
    /**
     * Will retrieve any additional useful info depending on the context of the Widget.  Objects that meet {@link ICompletionCallback<Map<String, Object>>} signature
     * will be included as part of analytics. Anything that does not meet this criteria will be ignored.
     * @param completion - completion block to pass back any additional useful info map.
     */
    void getAdditionalContextInfo(ICompletionCallback<Map<String, Object>> completion);

    /**
     * Values go into toMap as they are, so null fields show up as null map values.
     */
    class WidgetInfo {
        public String widgetId;
        public String widgetVersion;

        public WidgetInfo(String widgetId, String widgetVersion) {
            this.widgetId = widgetId;
            this.widgetVersion = widgetVersion;
        }

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("widgetId", widgetId);
            map.put("widgetVersion", widgetVersion);
            return map;
        }
    }

    class HostAppInfo {
        public String appName;
        public String appVersion;
        public String appID;
        public String appToken;
        public Locale locale;
        public BuildType buildType;
        public String sku;
        public String offeringID;

        public HostAppInfo(String appName, String appVersion, String appID, String appToken, Locale locale, BuildType buildType, String sku, String offeringID) {
            this.appName = appName;
            this.appVersion = appVersion;
            this.appID = appID;
            this.appToken = appToken;
            this.locale = locale;
            this.buildType = buildType;
            this.sku = sku;
            this.offeringID = offeringID;
        }

        /**
         * The build type string goes through BuildType.parse, and the result is what toMap later
         * reports.
         */
        public HostAppInfo(String appName, String appVersion, String appID, String appToken, Locale locale, String buildType, String sku, String offeringID) {
            this(appName, appVersion, appID, appToken, locale, BuildType.parse(buildType), sku, offeringID);
        }

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("appName", appName);
            map.put("appVersion", appVersion);
            map.put("appID", appID);
            map.put("appToken", appToken);
            // A null locale becomes an empty string, so the deviceLocale key is always present.
            map.put("deviceLocale", locale != null ? locale.toString() : "");
            // buildType must be non-null here, or toMap throws NullPointerException. The sku field
            // is not put in the map.
            map.put("buildType", buildType.toString());
            map.put("offeringID", offeringID);
            return map;
        }
    }

    class ServerInfo {
        public Environment environment;

        public ServerInfo(Environment environment) {
            this.environment = environment;
        }

        /**
         * Environment.parse decides the environment from the string.
         */
        public ServerInfo(String environmentStr) {
            this.environment = Environment.parse(environmentStr);
        }

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            // environment must be non-null, or toMap throws NullPointerException.
            map.put("environment", environment.toString());
            return map;
        }
    }

    class RealmInfo {
        public String realmName;
        public String realmId;
        public String realmCountryCode;

        /**
         * Here the name comes first, then the id. realmCountryCode stays null.
         */
        public RealmInfo(String realmName, String realmId) {
            this.realmName = realmName;
            this.realmId = realmId;
        }

        /**
         * The argument order differs from the two-argument constructor: here the id comes first,
         * then the name.
         */
        public RealmInfo(String realmId, String realmName, String realmCountryCode) {
            this.realmId = realmId;
            this.realmName = realmName;
            this.realmCountryCode = realmCountryCode;
        }

        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("realmId", realmId);
            map.put("realmName", realmName);
            // The realmCountryCode key is left out when it is null, while realmId and realmName
            // are always put in, even when null.
            if (realmCountryCode != null) {
                map.put("realmCountryCode", realmCountryCode);
            }
            return map;
        }
    }

    class UserInfo {
        public String userId;
        public String email;

        public UserInfo(String userId, String email) {
            this.userId = userId;
            this.email = email;
        }

        /**
         * Null userId or email go into the map as null values.
         */
        public Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("email", email);
            return map;
        }
    }

}
