// Stand-in for the Nok Nok Labs SDK's log hook (see appsdk.AppSDK2): the SDK's lines go to the
// logger that the app sets.
package com.noknok.android.client.utils;

public final class Logger {
    public interface ILogger {
        void println(int priority, String tag, String msg);

        void println(int priority, String tag, String msg, Throwable tr);
    }

    private static ILogger logger;

    private Logger() {
    }

    public static void setLogger(ILogger newLogger) {
        logger = newLogger;
    }

    public static void println(int priority, String tag, String msg) {
        if (logger != null) {
            logger.println(priority, tag, msg);
        }
    }
}
