/*
 * Shows confirmation, one-button warning and warning dialogs for serial number screens and listens
 * to their buttons. It forwards 1, 0 or -1 to whichever callback method matches the dialog type:
 * remove serial number, save or discard, or accept fewer serial numbers. Unlike the item-detail
 * dialogs, onClick reports first and dismisses afterwards. Each show method replaces the stored
 * handler.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.SerialNumberFragment;

public class SerialNumberDialogs implements View.OnClickListener{
    private Context mContext;
    private SerialNumberDialogCallbacks mCallback;
    private SerialNumberFragment.SerialNumberDialogTypes mDialogType;
    private ErrorAndWarningHandler mErrorAndWarningHandler;
    /**
     * Response codes: 1 for yes or OK, 0 for no, -1 when the dismiss listener fires.
     */
    private int userSelectedYes =1;
    private int userSelectedNo =0;
    private int dialogDismissed = -1;

    /**
     * Leaves callback and type null, so handleUserClick returns early and answers are dropped.
     */
    public SerialNumberDialogs() {
    }

    public SerialNumberDialogs(Context context, SerialNumberDialogCallbacks callback,
                               SerialNumberFragment.SerialNumberDialogTypes dialogType) {
        this.mContext = context;
        this.mCallback = callback;
        this.mDialogType = dialogType;
    }

    @Override
    public void onClick(View view) {

        // Four positive buttons share one branch and report 1. The two negative buttons report 0.
        switch (view.getId()) {
            case R.id.confirmationYes:
            case R.id.NetowrkbtnOk:
            case R.id.warningAlertMsg2Yes:
            case R.id.warningOneOK:
                handleUserClick(userSelectedYes);
                break;

            case R.id.confirmationNo:
            case R.id.warningAlertNo:
                handleUserClick(userSelectedNo);
                break;
            default:
                Log.e("TaskDetailDialogs","Dialog is not supported");
        }
        // Runs after the callback, even for an unknown button id, so the callback sees the dialog
        // still open.
        dismissDialog();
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
     * The user response is sent to the calling class
     * @param sender
     */
    private void handleUserClick(int sender)
    {
        if(mCallback ==null)
        {
            return;
        }
        // The dialog type must be non-null whenever a callback is set, since switching on a null
        // enum throws NullPointerException.
        switch (mDialogType)
        {
            case REMOVESERIALNO:
                mCallback.OnRemoveSNoDialogUserResponse(sender);
                break;
            case SAVEDISCARD:
                mCallback.onSaveDiscardDialogUserResponse(sender);
                break;
            case ACCEPTLESSERSERIALNO:
                mCallback.onCompleteLesserSNoWarningUserResponse(sender);
                break;
            // Other types only log, and no callback method is called.
            default:
                Log.e("SerialNumberDialogs","Dialog is not dismissed");
                break;
        }
    }

    /**
     * open a confirmation dialogue with YES and No option
     * @param title
     * @param msg
     * @param msg2
     */
    public void showConfirmationDialogue(String title, String msg, String msg2)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.confirmationDialogue(mContext,this,title,msg, msg2,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        handleUserClick(dialogDismissed);
                    }
                });
    }

    /**
     * open the one-button warning dialogue with custom title and msg
     * @param title
     * @param msg
     * @param msg2
     */
    public void waringDialogueOneButton(String title, String msg, String msg2)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.warningDialogueOneButton(mContext,this, title, msg,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        handleUserClick(dialogDismissed);
                    }
                });
    }

    /**
     * open the warning dialogue
     * @param title
     * @param msg
     * @param msg2
     */
    public void showWarningDialogue(String title, String msg, String msg2)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.waringDialogue(mContext, this, title, msg, msg2,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        handleUserClick(dialogDismissed);
                    }
                });
    }


    /**
     * Each method receives 1, 0 or -1; which one is called depends on the dialog type.
     */
    public interface SerialNumberDialogCallbacks {
        void OnRemoveSNoDialogUserResponse(int sender);

        void onSaveDiscardDialogUserResponse(int sender);

        void onCompleteLesserSNoWarningUserResponse(int response);

    }
}
