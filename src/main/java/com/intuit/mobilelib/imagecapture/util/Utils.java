/*
 * Static helpers for the capture screens: running work on the main thread, keeping a dialog's
 * orientation, and finding an orientation constant that locks the screen where it is.
 */
package com.intuit.mobilelib.imagecapture.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Static helpers of the capture screens; the dialog sizing is common/Utils's.
 */
public final class Utils {

    private Utils() {
    }

    public static void runOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from any other thread
        // it is posted and runs later, so the caller can't wait on it here.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void keepDialogOrientation(AlertDialog dialog) {
        new com.intuit.mobilelib.imagecapture.common.Utils().keepDialogOrientation(dialog);
    }

    /** The ActivityInfo orientation that keeps the screen as it stands now. */
    public static int getScreenOrientation(Context context) {
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Rotation picks normal or reverse: a portrait screen at ROTATION_180 gives
        // REVERSE_PORTRAIT, and a landscape one at ROTATION_270 gives REVERSE_LANDSCAPE.
        boolean turned = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
        if (portrait) {
            return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return turned ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
