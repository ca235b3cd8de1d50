package com.intuit.qbes.mobilescanner.Errors;

import android.app.Activity;
import android.content.Intent;

import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.DevicePairingActivity;

/**
 * Installs itself as the process-wide default uncaught-exception handler. A
 * DeviceUnAuthorizedException wipes the local database, opens pairing and exits the process. Every
 * other exception goes to the handler that was installed before.
 */
public class DeviceUnAuthorizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity context;
    private final Thread.UncaughtExceptionHandler rootHandler;

    public DeviceUnAuthorizedExceptionHandler(Activity context) {
        this.context = context;
        // Captured before replacing it, so that other exceptions still reach the earlier handler.
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this); // register itself as a default exception handler.
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        if (ex instanceof DeviceUnAuthorizedException) {
            clearDB();
            startDevicePairingActivity();
            System.exit(0); // kill off the crashed app
        } else {
            // pass the exception to the previous default handler
            rootHandler.uncaughtException(thread, ex);
        }

    }

    private void clearDB() {
        // clear all entries..
        DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);
        mDatabaseHandler.deleteAllTables();

    }


    public void startDevicePairingActivity() {
        Intent intent = new Intent(context, DevicePairingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NEW_TASK is needed so the pairing activity can start while the crashed process is
        // exiting.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.finish();

    }
}
