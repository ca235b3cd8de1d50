/*
 * Shows error, warning and confirmation dialogs through ErrorAndWarningHandler and registers
 * itself as their click listener. It reports the user's answer to a callback, tagged with the
 * dialog type given at construction. Answers are 1 for OK or yes, 0 for no, and -1 when the
 * dialog's dismiss listener fires. Each show method replaces the stored handler. A click first
 * dismisses and clears that handler, then reports.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;

/**
 * ItemDetailDialogs contains the code that handle the dialog functionality
 */

public class ItemDetailDialogs implements View.OnClickListener {
private Context mContext;
private ItemDetaiDialogCallback mCallback;
private ItemDetailDialogTypes mDialogType;
private ErrorAndWarningHandler mErrorAndWarningHandler;
/**
 * Response codes passed to the callback: 1 for yes, 0 for no, -1 for dismissal.
 */
private int userSelectedYes =1;
private int userSelectedNo =0;
private int dialogDismissed = -1;

    /**
     * Being private, this forces callers to supply a context, callback and type through the other
     * constructor.
     */
    private ItemDetailDialogs()
    {

    }

    public ItemDetailDialogs(Context context,ItemDetaiDialogCallback callback, ItemDetailDialogTypes dialogType)
    {
        this.mContext = context;
        this.mCallback= callback;
        this.mDialogType=dialogType;
    }

    @Override
    public void onClick(View view) {
        // Closes the dialog and clears the handler before the answer is dispatched.
        dismissDialog();
        // OK and yes buttons report 1 and no buttons report 0. Any other id is only logged, and no
        // answer is sent.
        switch(view.getId())
        {
            //Networkerror dialog
            case R.id.NetowrkbtnOk:
                handleUserClick(userSelectedYes);
                break;
            case R.id.confirmationNo:
                handleUserClick(userSelectedNo);
                break;
            case R.id.confirmationYes:
                handleUserClick(userSelectedYes);
                break;
            case R.id.warningAlertNo:
                handleUserClick(userSelectedNo);
                break;
            case R.id.warningAlertMsg2Yes:
                handleUserClick(userSelectedYes);
                break;
            default:
                Log.e("ItemDetailDialogs","Dialog Not Supported");
        }
    }

    private void dismissDialog()
    {
        if(mErrorAndWarningHandler!=null)
        {
            mErrorAndWarningHandler.dismissDialog();
        }
        // Cleared so that a repeated dismiss does nothing.
        mErrorAndWarningHandler=null;
    }

    /**
     * Send the user response to the callback
     * @param sender
     */
    private void handleUserClick(int sender)
    {
        // Without a callback, answers are dropped silently.
        if(mCallback==null)
        {
            return;
        }
        mCallback.onUserResponseFromItemDetailDialog(mDialogType,sender);
    }

    public void showErrorDialogue(String msg)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.errorDialogue(mContext,msg,this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handleUserClick(dialogDismissed);
            }
        });
    }

    public void showWarningDialogue(String title, String msg, String msg2)
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.waringDialogue(mContext,this, title, msg, msg2, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handleUserClick(dialogDismissed);
            }
        });
    }

    public void showConfirmationDialogue(String title, String msg, String action )
    {
        mErrorAndWarningHandler=new ErrorAndWarningHandler();
        mErrorAndWarningHandler.confirmationDialogue(mContext,this,title,msg, action,
                new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handleUserClick(dialogDismissed);
            }
        });
    }



    /**
     * sender carries 1, 0 or -1 as set by the response-code fields.
     */
    public interface ItemDetaiDialogCallback{
        public void onUserResponseFromItemDetailDialog(ItemDetailDialogTypes typeOfDialog,int sender);

    }
}
