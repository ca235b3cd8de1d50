/*
 * Shows a one-button error dialog and, when OK is clicked or the dialog is dismissed, acts by
 * dialog type. Stale data calls onStaleDataDialogUserResponse and unauthorized calls
 * onDeviceUnPairDialogUserResponse, while server error and no internet do nothing. The type
 * defaults to SERVER_ERROR and can be set through the constructor or the chained dialogType().
 */
package com.intuit.qbes.mobilescanner.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;

/**
 * ServiceErrorDialogs contains the code that handle the dialog functionality
 */

public class ServiceErrorDialogs implements View.OnClickListener {
    private Context mContext;
    private ServiceErrorDialogsCallbacks mCallback;
    private ErrorAndWarningHandler mErrorAndWarningHandler;
    /**
     * With this default, a dialog built by the two-argument constructor triggers no callback.
     */
    private  ServiceErrorDialogTypes mDialogType = ServiceErrorDialogTypes.SERVER_ERROR;

    public ServiceErrorDialogs(Context context, ServiceErrorDialogsCallbacks callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    public ServiceErrorDialogs(Context context, ServiceErrorDialogsCallbacks callback, ServiceErrorDialogTypes dialogType) {
        this.mContext = context;
        this.mCallback = callback;
        this.mDialogType = dialogType;
    }

    /**
     * Returns this, so the type can be chained before showErrorDialog.
     */
    public ServiceErrorDialogs dialogType(ServiceErrorDialogTypes type) {
        mDialogType = type;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Closes and clears the dialog before handling; ids other than OK are logged only.
        dismissDialog();
        switch (view.getId()) {
            case R.id.NetowrkbtnOk:
                handleUserClick();
                break;

            default:
                Log.e("TaskDetailDialogs", "Dialog is not supported");
        }
    }

    /**
     * display the error dialogue
     * @param msg
     */
    public void showErrorDialog(String msg)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        // Dismissal also reaches handleUserClick, so closing without pressing OK still triggers
        // the type's callback.
        mErrorAndWarningHandler.errorDialogue(mContext,msg,this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handleUserClick();
            }
        });
    }



    /**
     * Dialog gets dismissed here
     */
    private void dismissDialog()
    {
        if(mErrorAndWarningHandler!=null)
        {
            mErrorAndWarningHandler.dismissDialog();
        }
        mErrorAndWarningHandler=null;
    }

    /**
     * The user response is sent to calling class
     */
    private void handleUserClick()
    {
        // Without a callback, nothing happens.
        if(mCallback==null)
        {
            return;
        }
        // STALE_DATA and UNAUTHORIZED each map to one callback method; the other two types are
        // deliberate no-ops.
        switch (mDialogType)
        {
            case STALE_DATA:
                mCallback.onStaleDataDialogUserResponse();
                break;
            case UNAUTHORIZED:
                mCallback.onDeviceUnPairDialogUserResponse();
                break;
            case SERVER_ERROR:
                //no operation to perform
                break;
            case NO_INTERNET:
                //no operation to perform
                break;

            default:
                Log.e("TaskDetailDialogs","Dialog is not supported");
                break;
        }
    }

    public interface ServiceErrorDialogsCallbacks {
        void onStaleDataDialogUserResponse();
        void onDeviceUnPairDialogUserResponse();
    }
}
