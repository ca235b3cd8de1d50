package com.intuit.qbes.mobilescanner.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;

/**
 * Connects the buttons of an ErrorAndWarningHandler dialog to a TaskDetailDialogCallbacks. The
 * callback gets 1 for yes/OK, 0 for no and -1 when the dialog is closed without a button.
 */
public class TaskDetailDialogs implements View.OnClickListener {

    public interface TaskDetailDialogCallbacks {
        /**
         * This interface will get information about user response for an Error / Warning / Confirmation Dialog.
         */
        void onUserResponseFromTaskDetailDialog(TaskDetailDialogTypes dialogType, int userResponse);
    }

    private Context mContext;
    private TaskDetailDialogCallbacks mCallback;
    private TaskDetailDialogTypes mDialogType;
    /**
     * Response codes passed to the callback: yes/OK is 1, no is 0, dismissed without a button is
     * -1.
     */
    private  int userSelectedYes=1;
    private  int userSelectedNo=0;
    private  int dialogDismissed=-1;

    private ErrorAndWarningHandler mErrorAndWarningHandler;

    public TaskDetailDialogs() {
        super();
    }

    public TaskDetailDialogs(Context context, TaskDetailDialogCallbacks callback, TaskDetailDialogTypes dialogType){
        this.mContext = context;
        this.mCallback = callback;
        this.mDialogType = dialogType;
    }

    @Override
    public void onClick(View v) {

        // dismiss the dialog irrespective of what button was pressed.
        dismissDialog();

        // Any other button id only logs, and the callback is not called.
        switch (v.getId()) {
            case R.id.confirmationYes:
            case R.id.NetowrkbtnOk:
                handleUserClick(userSelectedYes);
                break;
            case R.id.confirmationNo:
                handleUserClick(userSelectedNo);
                break;
            default:
                Log.e("TaskDetailDialogs", "Dialog is not supported");
        }
    }

    private void dismissDialog() {
        if (mErrorAndWarningHandler != null)
            mErrorAndWarningHandler.dismissDialog();

        // Cleared so that a later dismiss does nothing until another dialog is shown.
        mErrorAndWarningHandler = null;
    }

    /**
     * Callback on user button press
     *
     * @param userResponse
     */
    private void handleUserClick(int userResponse) {
        // return if no callback is present
        if (mCallback == null)
            return;

        mCallback.onUserResponseFromTaskDetailDialog(mDialogType, userResponse);
    }


    /**
     * Each show method replaces the stored handler, so onClick can only dismiss the most recent
     * dialog.
     */
    public void showErrorDialogue(String message) {

        mErrorAndWarningHandler = new ErrorAndWarningHandler();
        mErrorAndWarningHandler.errorDialogue(mContext, message, this,
                new DialogInterface.OnDismissListener() {

                    @Override public void onDismiss(DialogInterface dialog) {
                        // this means user just dismiss dialog instead of  pressing any button, call dialogDismissed.
                        handleUserClick(dialogDismissed);
                    }
                });
    }

    public void showWarningDialogue(String errorTitle, String errorBody, String buttonName) {

        mErrorAndWarningHandler = new ErrorAndWarningHandler();
        mErrorAndWarningHandler.waringDialogue(mContext, this, errorTitle, errorBody, buttonName, new DialogInterface.OnDismissListener() {

            @Override public void onDismiss(DialogInterface dialog) {
                // this means user just dismiss dialog instead of  pressing any button, call dialogDismissed.
                handleUserClick(dialogDismissed);
            }
        });
    }

    public void showConfirmationDialogue(String body, String yesButtonName, String noButtonName) {
        mErrorAndWarningHandler = new ErrorAndWarningHandler();
        mErrorAndWarningHandler.confirmationDialogue(mContext, this, body, yesButtonName, noButtonName, new DialogInterface.OnDismissListener() {

            @Override public void onDismiss(DialogInterface dialog) {
                // this means user just dismiss dialog instead of  pressing any button, call dialogDismissed.
                handleUserClick(dialogDismissed);
            }
        });
    }

    public void warningDialogueOneButton(String errorBody, String buttonName) {
        mErrorAndWarningHandler = new ErrorAndWarningHandler();
        // Unlike the other dialogs, closing this one without a button reports yes (1), not -1.
        mErrorAndWarningHandler.warningDialogueOneButton(mContext, this, errorBody, buttonName, new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                // dismissing this dialog is treated as a success.
                handleUserClick(userSelectedYes);
            }
        });
    }

}
