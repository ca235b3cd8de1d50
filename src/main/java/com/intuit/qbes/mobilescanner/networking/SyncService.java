/*
 * Builds a single SyncAdapter on the first onCreate, keeps it in a static field for every instance
 * of the service, and hands its binder to each bind.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the system the app's SyncAdapter.
 */
public class SyncService extends Service {

    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        // The class lock keeps two creations running at once from building two adapters.
        synchronized (SyncService.class) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
