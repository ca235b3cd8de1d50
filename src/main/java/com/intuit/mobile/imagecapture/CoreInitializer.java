/*
 * Loads the native scanbot-detector library and reports whether it loaded, returning false instead
 * of throwing when loading fails.
 */
package com.intuit.mobile.imagecapture;

import android.content.Context;

public class CoreInitializer {
    private static final String CORE_LIB_NAME = "scanbot-detector";

    public static boolean init(Context context) {
        boolean libLoaded = false;

        try {
            System.loadLibrary(CORE_LIB_NAME);
            libLoaded = true;
        } catch (Throwable e)  {
        }
        return libLoaded;
    }
}
