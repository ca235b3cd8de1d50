package com.intuit.qbes.mobilescanner;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.intuit.qbes.mobilescanner.Dialogs.ProgressDialogEx;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.SyncInfo;
import com.intuit.qbes.mobilescanner.model.SyncType;

/**
 * Base of the warehouse screens: the paired company file, the way back to the main screen or to
 * pairing, the progress dialog and the receiver of the background sync's result.
 */
public class BaseFragment extends Fragment {

    /**
     * Broadcast when the background sync has stored what the server sent; extra "NEW_TASK_FOUND"
     * tells whether tasks changed.
     */
    public static final String ACTION_SYNC_FINISHED = "com.intuit.qbes.mobilescanner.SYNC_FINISHED";

    protected DatabaseHandler db;
    protected CompanyFileDetails companyFileDetails;
    protected String realmID;

    /**
     * Reads the paired company file: false when the device holds none. A company file without the
     * device's id is a pairing that no longer holds.
     */
    public boolean fetchCompanyDetails() throws DeviceUnAuthorizedException {
        if (db == null) {
            db = new DatabaseHandler(getContext());
        }
        companyFileDetails = db.getDetails();
        if (companyFileDetails == null) {
            return false;
        }
        if (TextUtils.isEmpty(companyFileDetails.getDeviceGUID())) {
            throw new DeviceUnAuthorizedException();
        }
        realmID = companyFileDetails.getRealmID();
        return true;
    }

    public SyncInfo getSyncInfo(SyncType syncType) {
        return fetchCompanyDetails() ? db.getSyncInfo(realmID, syncType) : null;
    }

    /**
     * Back to the main screen, which shows what the device's state allows.
     */
    public void gotoMainActivity() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), PRCMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The server no longer knows the device: its company data is wiped and pairing starts again.
     */
    public void throwDevicePairing() {
        if (getActivity() == null) {
            return;
        }
        new DatabaseHandler(getActivity()).deleteAllTables();
        Intent intent = new Intent(getActivity(), DevicePairingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    public Dialog showProgressDialog(String message) {
        return ProgressDialogEx.show(getContext(), message);
    }

    public void dismissProgressDialog(Dialog dialog) {
        ProgressDialogEx.dismiss(dialog);
    }

    public void registerReceiverWithSyncAdapter(BroadcastReceiver receiver, Context context) {
        if (receiver != null && context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, new IntentFilter(ACTION_SYNC_FINISHED), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, new IntentFilter(ACTION_SYNC_FINISHED));
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver, Context context) {
        try {
            if (receiver != null && context != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            // not registered, or already unregistered by its own onReceive
        }
    }
}
