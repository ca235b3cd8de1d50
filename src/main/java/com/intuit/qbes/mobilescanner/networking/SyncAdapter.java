/*
 * Runs one sync pass on the framework's sync thread. It reads the paired company from
 * DatabaseHandler, fetches its tasks, and uses the headers map passed to that call to decide
 * whether users and bins need fetching too. The tasks request therefore comes first. Each pass
 * that finds a paired company ends with a broadcast, even if the task fetch failed.
 */
package com.intuit.qbes.mobilescanner.networking;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.DatabaseHandler;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.SyncUtils;
import com.intuit.qbes.mobilescanner.model.Bin;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.model.WareHouseUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The background sync of the paired company (SyncUtils' account and authority): DataSync fetches the tasks (of one type when the
 * trigger names it), then the users and bins when the server's tags say they changed. The result
 * is broadcast to the warehouse screens (BaseFragment.ACTION_SYNC_FINISHED).
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "SyncAdapter";

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Context context = getContext();
        DatabaseHandler db = new DatabaseHandler(context);
        CompanyFileDetails details = db.getDetails();
        // With no paired company there is nothing to sync, and no finished broadcast is sent.
        if (details == null) {
            return;
        }
        String realmId = details.getRealmID();
        // Without the extra, taskType stays null and the task request is not limited to one type.
        TASKTYPE taskType = extras != null && extras.containsKey(SyncUtils.EXTRA_TASK_TYPE) ? TASKTYPE.fromInt(extras.getInt(SyncUtils.EXTRA_TASK_TYPE)) : null;
        DataSync dataSync = new DataSync();
        HashMap<String, String> headers = new HashMap<>();
        StringBuilder exceptionMessage = new StringBuilder();
        List<Task> tasks = null;
        try {
            tasks = dataSync.getTasksSynchronously(headers, details.getDeviceGUID(), exceptionMessage, taskType, realmId, db, context);
        } catch (IOException e) {
            // The framework reads numIoExceptions when it judges the pass. tasks stays null here,
            // so the user fetch below is skipped.
            syncResult.stats.numIoExceptions++;
            Log.e(TAG, "task sync failed", e);
        }
        if (tasks != null && (dataSync.getUserSyncRequiredForCC() || db.userSyncRequired(tasks, realmId))) {
            WareHouseUser.updateUsersForCompanyFile(dataSync.getUsersSynchronously(URLBuilderHelper.constructURLForUser(realmId), details.getDeviceGUID()),
                    realmId, context, headers.get(NetworkHeaders.USERTAG_HEADER));
        }
        // The details are read again; if they are gone, syncInfo stays null and any non-empty bin
        // tag triggers a fetch.
        SyncInfo syncInfo = db.getDetails() == null ? null : db.getSyncInfo(realmId, NetworkHeaders.DEFAULTSYNCTYPE);
        String binsTag = headers.get(NetworkHeaders.BINTAG_HEADER);
        // Bins are fetched only when the server sent a tag and it differs from the last stored
        // one; a null result leaves the stored bins alone.
        if (!TextUtils.isEmpty(binsTag) && (syncInfo == null || !binsTag.equals(syncInfo.getLastBinTag()))) {
            List<Bin> bins = dataSync.getBinsSynchronously(URLBuilderHelper.constructURLForBin(realmId), details.getDeviceGUID());
            if (bins != null) {
                Bin.updateBinForCompanyFile(bins, realmId, context, binsTag);
            }
        }
        // setPackage keeps the broadcast inside this app.
        Intent finished = new Intent(BaseFragment.ACTION_SYNC_FINISHED).setPackage(context.getPackageName());
        // True only when tasks arrived, the list is non-empty and DataSync reports that the device
        // was updated.
        finished.putExtra(context.getString(R.string.new_task_found), tasks != null && !tasks.isEmpty() && dataSync.getDeviceUpdated());
        context.sendBroadcast(finished);
    }
}
