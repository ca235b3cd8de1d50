/*
 * Installs itself as the process-wide default uncaught exception handler on behalf of one
 * Activity. When any thread throws a DeviceUnAuthorizedException that nobody catches, it wipes the
 * local database through DatabaseHandler, opens DevicePairingActivity, finishes the owning
 * activity and ends the process. Every other throwable is handed to the handler that was installed
 * before it. An activity-lifecycle callback puts the earlier handler back when the owning activity
 * is destroyed, so the handler only lives as long as that activity.
 */
package com.intuit.qbes.mobilescanner.Errors;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.DevicePairingActivity;

public class DeviceUnAuthorizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity context;
    private final Thread.UncaughtExceptionHandler rootHandler;

    public DeviceUnAuthorizedExceptionHandler(Activity context) {
        this.context = context;
        // Captured before replacing it, so that other exceptions still reach the earlier handler
        // that is not one of these.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is another instance of this class, its root is taken instead, so
        // handlers never nest. For example, activity A installs H1 over the system handler, then
        // activity B installs H2: H2's root is the system handler, not H1.
        rootHandler = previous instanceof DeviceUnAuthorizedExceptionHandler
                ? ((DeviceUnAuthorizedExceptionHandler) previous).rootHandler : previous;
        Thread.setDefaultUncaughtExceptionHandler(this); // register itself as a default exception handler.
        context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override
            public void onActivityDestroyed(Activity activity) {
                // The application delivers these callbacks for every activity, so all but the one
                // that created this handler are ignored.
                if (activity != DeviceUnAuthorizedExceptionHandler.this.context) {
                    return;
                }
                // The earlier handler is restored only if this one is still the default, so a
                // handler installed later is not overwritten.
                if (Thread.getDefaultUncaughtExceptionHandler() == DeviceUnAuthorizedExceptionHandler.this) {
                    Thread.setDefaultUncaughtExceptionHandler(rootHandler);
                }
                // Unregistering stops this callback, and its reference to the activity, from
                // outliving the activity.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Only the thrown object itself is tested, so a DeviceUnAuthorizedException wrapped as the
        // cause of another exception goes to the root handler.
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


    /**
     * FLAG_ACTIVITY_NO_HISTORY keeps the pairing screen off the back stack once the user leaves
     * it, and context.finish() closes the activity that owned this handler.
     */
    public void startDevicePairingActivity() {
        Intent intent = new Intent(context, DevicePairingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        context.finish();

    }
}
