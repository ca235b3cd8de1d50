package com.intuit.qbes.mobilescanner.logging;

import android.text.TextUtils;
import android.util.Log;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.intuit.qbes.mobilescanner.networking.AppController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Use this class for APM Logging
 *
 */
public class APMLogger {

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static APMLogger mInstance = null;
    private static final String LOG_TAG = "APMLogger";

    /**
     * Runs once, via getInstance. Any exception from starting Instrumentation is swallowed, so
     * getting the logger never throws.
     */
    private APMLogger() {
        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            try {
                // Connect to AppDynamics backend
                Instrumentation.start(APMConstants.APM_APPDYNAMICSLICENCEKEY, AppController.getInstance());
            } catch(Exception e) {
                // Absorb the exception
            }
        }
    }


    /**
     * Returns the Singleton APMLogger instance
     * @return  The Singleton APMLogger instance
     */
    public static synchronized APMLogger getInstance() {
        // Synchronized so concurrent first calls construct the logger, and start Instrumentation,
        // only once.
        if (mInstance == null) {
            mInstance = new APMLogger();
        }
        return mInstance;
    }

    /**
     * Add key-value custom data to appear on the APM crash reports.
     * @param key    The key.
     * @param data   The value.
     */
    public void addCustomDataToReports(String key, String data) {
        // A null or empty key throws even when server logging is off. data is passed through
        // unchecked.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key");
        }
        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            Instrumentation.setUserData(key, data);
        }
    }

    /**
     * Sets a breadcrumb to be shown on APM crash report
     * @param info  Value to be displayed
     */
    public void addBreadcrumbToReports(String info) {
        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            Instrumentation.leaveBreadcrumb(info);
        }
    }

    /**
     * Starts tracking an APM transaction.
     * @param transactionName   Name of the transaction. For example: "sign in".
     *                          Transaction name cannot be an empty string.
     */
    public void startAPMTransaction(String transactionName) {
        // A null or empty name throws regardless of the server-logging flag. Pass the same name to
        // stopAPMTransaction to end this timer.
        if (TextUtils.isEmpty(transactionName)) {
            throw new IllegalArgumentException("txnName");
        }

        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            Instrumentation.startTimer(transactionName);
        }
    }

    /**
     * Stops tracking an APM transaction.
     * @param transactionName   Name of the transaction. For example, "sign in".
     *                          Transaction name cannot be an empty string.
     */
    public void stopAPMTransaction(String transactionName) {
        if (TextUtils.isEmpty(transactionName)) {
            throw new IllegalArgumentException("txnId");
        }

        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            Instrumentation.stopTimer(transactionName);
        }
    }

    /**
     * Provides a way to add any kind of data to APM backend that the SDK doesn't report by default.
     * @param metricName   Name given to the metric.
     * @param value        Numerical value of the metric.
     */
    public void addCustomMetrics(String metricName, long value) {
        // Unlike the other methods, a null or empty metric name is ignored instead of throwing.
        if (TextUtils.isEmpty(metricName)) {
            return;
        }
        if (APMConstants.APM_IS_SERVER_LOGGING_ENABLED) {
            Instrumentation.reportMetric(metricName, value);
        }
    }

    /**
     * Logs an exception message to the console at error level.
     * @param additionalInfo    Additional information to include in the log line.
     * @param exception         An exception object to extract the message from.
     *                          Cannot be null.
     */
    public void reportException(HashMap<String, Object> additionalInfo, Exception exception) {
        // Always logs at ERROR, skipping logMessage's threshold check. exception must be non-null.
        // A null message still logs if additionalInfo has entries.
        logToConsole(APMLogLevel.ERROR, exception.getMessage(), additionalInfo);
    }

    /**
     * Logs a message to the console if its level is within the console log level.
     * @param logLevel           Defines the logging level the message should have.
     * @param message            Short message to explain what happened.
     * @param additionalInfo     Additional information to include in the log line.
     */
    public void logMessage(APMLogLevel logLevel, String message, HashMap<String, Object> additionalInfo) {
        // With the INFO threshold (3), WARN (2) passes and DEBUG (4) is dropped.
        if (logLevel.getValue() <= APMConstants.APM_LOG_LEVEL_CONSOLE.getValue()) {
            logToConsole(logLevel, message, additionalInfo);
        }
    }

    // Logs a message to the console.
    private void logToConsole(APMLogLevel logLevel, String message, Map<String, Object> additionalInfo) {
        // Returns without logging only when both the message and additionalInfo are empty. Either
        // one alone still produces a line.
        if (TextUtils.isEmpty(message) &&
            (additionalInfo == null || additionalInfo.isEmpty())) {
            // Cannot log empty message
            return;
        }

        // Format date and time
        Calendar timestamp = Calendar.getInstance();
        // Line layout: the timestamp, then a space and the message, then " additionalInfo:" and
        // the map's toString().
        String formattedTime;
        synchronized (sdf) {
            formattedTime = sdf.format(timestamp.getTime());
        }
        StringBuilder stringBuilder = new StringBuilder(formattedTime);

        // Add message
        if (!TextUtils.isEmpty(message)) {
            stringBuilder.append(" ");
            stringBuilder.append(message);
        }

        // Add additional data
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            // Entries appear in the map's own iteration order, which a HashMap does not fix.
            stringBuilder.append(" additionalInfo:");
            stringBuilder.append(additionalInfo.toString());
        }

        // Finalize log statement
        String logStatement = stringBuilder.toString();
        switch (logLevel) {
            case DEBUG:
                Log.d(LOG_TAG, logStatement);
                break;
            case FATAL:
                Log.wtf(LOG_TAG, logStatement);
                break;
            case ERROR:
                Log.e(LOG_TAG, logStatement);
                break;
            case INFO:
                Log.i(LOG_TAG, logStatement);
                break;
            case WARN:
                Log.w(LOG_TAG, logStatement);
                break;
            default:
                Log.i(LOG_TAG, logStatement);
                break;
        }
    }
}
