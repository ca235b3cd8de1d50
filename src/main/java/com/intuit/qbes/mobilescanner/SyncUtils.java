package com.intuit.qbes.mobilescanner;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

/**
 * The background task sync: one local account whose sync adapter (authority CONTENT_AUTHORITY)
 * brings the warehouse tasks into the database. CreateSyncAccount sets it up and syncs it
 * periodically; TriggerRefresh asks for a sync now, of one task type or of all (null), passed in
 * the extra EXTRA_TASK_TYPE; CancelSync stops a pending or running one.
 */
public class SyncUtils {

    public static final String ACCOUNT_TYPE = "com.intuit.qbes.mobilescanner.account";
    public static final String ACCOUNT_NAME = "Mobile Scanner";
    public static final String CONTENT_AUTHORITY = "com.intuit.qbes.mobilescanner.provider";
    public static final String EXTRA_TASK_TYPE = "com.intuit.qbes.mobilescanner.tasktype";
    private static final long SYNC_FREQUENCY = 60 * 60; // seconds

    private static final Account ACCOUNT = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

    public static void CreateSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        if (accountManager.addAccountExplicitly(ACCOUNT, null, null)) {
            ContentResolver.setIsSyncable(ACCOUNT, CONTENT_AUTHORITY, 1);
            ContentResolver.setSyncAutomatically(ACCOUNT, CONTENT_AUTHORITY, true);
            ContentResolver.addPeriodicSync(ACCOUNT, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
        }
    }

    public static void TriggerRefresh(TASKTYPE taskType) {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        if (taskType != null) {
            extras.putInt(EXTRA_TASK_TYPE, taskType.getCode());
        }
        ContentResolver.requestSync(ACCOUNT, CONTENT_AUTHORITY, extras);
    }

    public static void CancelSync() {
        ContentResolver.cancelSync(ACCOUNT, CONTENT_AUTHORITY);
    }
}
