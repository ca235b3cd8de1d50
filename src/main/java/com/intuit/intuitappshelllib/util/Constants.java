/*
 * Collects the string keys, event and step names, environment config file names and a few numeric
 * settings shared across the shell. Every member is a static final String, int or long set from a
 * literal, so Java inlines each value into the code that uses it; after changing one, every module
 * that reads it must be recompiled or it keeps the old value.
 */
package com.intuit.intuitappshelllib.util;

/**
 * The Constants class defines the various constants used in the AppShell.
 */
public class Constants {

    /**
     * Two kinds are mixed throughout: lower-case or camel-case keys like this one, and capitalised
     * operation names like APPSHELL_INITIALIZE.
     */
    public static final String ACTION = "action";

    public static final String ANDROID = "Android";

    public static final String EVENT_NAME = "event_name";

    public static final String APPSHELL_IXP_ABTEST_INSTRUMENTATION = "AppShellIXPABTestInstrumentation";

    public static final String APPSHELL_INITIALIZE = "AppShellInitialize";

    public static final String IXP_ABTEST_INITIALIZE = "IXPABTestInitialize";

    public static final String IXP_ABTEST_FAILEDTO_INITIALIZE = "IXPABTestFailedToInitialize";

    public static final String OPTIONS = "options";

    public static final String APP_ID = "appId";

    public static final String APP_NAME = "appName";

    public static final String APP_VERSION = "appVersion";

    public static final String DEVICE_ID = "deviceId";

    public static final String LOCALE = "locale";

    public static final String REALM_ID = "realmId";

    public static final String SCREEN = "screen";

    public static final String CUSTOMER_INTERACTION = "CustomerInteraction";

    public static final String WEB_WIDGET_PREPARE_TO_UNLOAD = "WebWidgetPrepareToUnload";

    public static final String WEB_WIDGET_RELEASE = "WebWidgetRelease";

    public static final String LOAD_SHELL_CONFIGURATION = "LoadShellConfiguration";

    public static final String CREATE_JAVA_SCRIPT_BRIDGE = "CreateJavaScriptBridge";

    public static final String CREATE_AND_LOAD_WIDGET = "CreateAndLoadWidget";

    public static final String HYDRATION = "Hydration";

    public static final String RETRIEVE_HYDRATION_URL = "RetrieveHydrationUrl";

    /**
     * Unlike the nearby step names, this value starts lower-case, as does
     * DO_HYDRATION_USING_URLCONNECTION; string comparisons against it are case-sensitive.
     */
    public static final String HYDRATION_WEBSESSION_ASYNC = "hydrateWebSessionAsync";

    public static final String GET_REALMINFO_ASYNC = "GetRealmInfoAsync";

    public static final String DO_HYDRATION_USING_URLCONNECTION = "doHydrationUsingURLConnection";

    public static final String HYDRATION_LOAD_URL = "HydrationLoadUrl";

    public static final String WIDGET_ID = "widgetId";

    public static final String WIDGET_VERSION = "widgetVersion";

    public static final String CARRIER = "carrier";

    public static final String CONNECTION  = "connection";

    public static final String OBJECT = "object";

    public static final String TYPE = "type";

    public static final String SOURCE = "callSource";

    public static final String MOBILE_SHELL_VERSION = "mobileShellVersion";

    public static final String WEBSHELL_LOAD_URL = "WebShellLoadUrl";

    public static final String WEB_WIDGET_PRELOAD = "WebWidgetPreLoad";

    public static final String WEB_WIDGET_LOAD = "WebWidgetLoad";

    public static final String WEB_WIDGET_UNLOAD = "WebWidgetUnload";

    public static final String SHELL_LOGGING_TAG = "IntuitAndroidShell";

    /**
     * A full media type with a version parameter, v=2, rather than a key; it is a content type
     * value for a JSON events body.
     */
    public static final String AppDContentType = "application/vnd.appd.events+json;v=2";

    //5G, 4G, 3G, 2G, Wifi, NotConnected, Unknown
    public static final String FIVE_G = "5G";

    public static final String FOUR_G = "4G";

    public static final String THREE_G = "3G";

    public static final String TWO_G = "2G";

    public static final String WIFI = "Wifi";

    public static final String NOT_CONNECTED = "NotConnected";

    public static final String UNKNOWN = "Unknown";

    /**
     * A key name, not one of the network values listed above.
     */
    public static final String NETWORK_TYPE  = "NetworkType";

    public static final String BATTERY_LEVEL = "batteryLevel";

    public static final String DEVICE = "device";

    public static final String OFFERING_ID = "offeringId";

    public static final String PLATFORM = "platform";

    public static final String OS_VERSION = "osVersion";

    public static final String SANDBOX_SOURCE = "sandboxSource";

    public static final String AppLifeCycleBackground = "appLifeCycleBackground";

    public static final String USER_ID = "userId";

    public static final String TRACKING_APPLICATION_NAME = "tracking_application_name";

    public static final String TRACKING_APPLICATION_VERSION = "tracking_application_version";

    public static final String SKU = "sku";

    public static final String UI_ACTION = "ui_action";

    public static final String UI_OBJECT = "ui_object";

    public static final String UI_OBJECT_DETAIL = "ui_object_detail";

    public static final String PREVIOUS_ID = "previous_id";

    public static final String ENVIRONMENT = "environment";

    public static final String REGION = "region";

    public static final String PSEUDONYM_ID = "pseudonym_id";

    /**
     * A real text value rather than null, so code receiving it sees a non-empty string.
     */
    public static final String NO_VALUE_PROVIDED = "NoValueProvided";

    public static final String SCOPE_AREA = "scope_area";

    public static final String COMPLETE_HYDRATION_TIME = "CompleteHydrationTime";
    public static final String COMPLETE_PREPARE_WEBSESSION = "CompletePrepareWebSession";
    public static final String COMPLETE_WEBSHELL_TIME = "CompleteWebShellTime";
    public static final String WEBSHELL = "WebShell";

    /**
     * Four logging config file names that differ only in the environment suffix before .json.
     */
    public static final String SHELL_LOGGING_CONFIG_PROD = "shell_logging_config_prod.json";
    public static final String SHELL_LOGGING_CONFIG_QA = "shell_logging_config_qa.json";
    public static final String SHELL_LOGGING_CONFIG_PERF = "shell_logging_config_perf.json";
    public static final String SHELL_LOGGING_CONFIG_E2E = "shell_logging_config_e2e.json";

    public static final String SHELL_ASSET_ALIAS = "Intuit.app.shell.mobile.android";

    /**
     * Keys for caller location fields: file, line, function and name; each has a LOG_INFO_FAILURE_
     * counterpart below with the same suffix.
     */
    public static final String LOG_INFO_KEYS_FILE_NAME = "file";
    public static final String LOG_INFO_KEYS_LINE_NUMBER = "line";
    public static final String LOG_INFO_KEYS_METHOD_NAME = "function";
    public static final String LOG_INFO_KEYS_NAMESPACE = "name";

    /**
     * Human-readable texts, not keys; they stand in for a location field that could not be
     * obtained.
     */
    public static final String LOG_INFO_FAILURE_FILE_NAME = "Error in getting file name";
    public static final String LOG_INFO_FAILURE_METHOD_NAME = "Error in getting method name";
    public static final String LOG_INFO_FAILURE_NAMESPACE = "Error in getting namespace";
    public static final String LOG_INFO_FAILURE_LINE_NUMBER  = "Error in getting line number";

    public static final int PERFORMANCE_EVENT_TOKEN_LENGTH = 2;

    /**
     * PERFORMANCE_METRIC and PERFORMANCE_EVENT hold the same text, so comparing values cannot tell
     * which constant was used.
     */
    public static final String PERFORMANCE_METRIC = "Performance";
    public static final String COUNTER_METRIC = "Counter";

    public static final String AUTHORIZATION = "Authorization";

    /**
     * Ninety seconds, expressed in milliseconds.
     */
    public static final long TIMEOUT_MILLIS = 90000L;

    /**
     * Kept as a template: the literal ENV and TOPIC segments remain in the string, so it is not a
     * usable address until they are substituted.
     */
    public static final String INTUIT_EVENT_BUS_HOST_URL_TEMPLATE = "https://eventbus-ENV.appshell.example/v2/segment/TOPIC/batch";

    public static final String EVENT_SCHEMA_ID = "event_schema_id";

    public static final String GROUP_ID = "group_id";

    public static final String PERFORMANCE_EVENT = "Performance";

    /**
     * A two-character separator; if passed to String.split it is read as a regular expression, and
     * # has no special meaning there, so it matches literally.
     */
    public static final String TOKENIZER = "##";


}
