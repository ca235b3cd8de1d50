package com.intuit.mobilelib.imagecapture.util;

import android.util.Log;

/** The image capture library's log lines, under one tag unless a caller gives its own. */
public final class LogUtil {

    private static final String TAG = "ImageCapture";

    private LogUtil() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
