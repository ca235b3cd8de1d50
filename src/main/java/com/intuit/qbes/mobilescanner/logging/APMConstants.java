package com.intuit.qbes.mobilescanner.logging;

/**
 * App constants related to APM Logging.
 */
public final class APMConstants {

    private APMConstants() {
    }

    public static final String APM_APPDYNAMICSLICENCEKEY = "APM_LICENCE_KEY_PLACEHOLDER";
    /**
     * Gates every Instrumentation call in APMLogger. When false, APMLogger only writes to the
     * console.
     */
    public static final boolean APM_IS_SERVER_LOGGING_ENABLED = true;

    // Custom app and sdk identifiers
    public static final String APM_SCANNER_SDK_KEY = "ScannerSDK";

    // Log levels
    public static final APMLogLevel APM_LOG_LEVEL_CONSOLE = APMLogLevel.INFO;
    public static final APMLogLevel APM_LOG_LEVEL_SERVER = APMLogLevel.WARN;
}
