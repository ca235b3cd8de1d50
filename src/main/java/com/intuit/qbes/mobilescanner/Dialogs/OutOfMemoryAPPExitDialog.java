/*
 * Tells the user that memory is low and ends the process with System.exit(0) when the OK button is
 * clicked or the dialog is dismissed. showDialogInUIThread posts the display onto the main looper,
 * so it can be called from any thread.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;

public class OutOfMemoryAPPExitDialog implements View.OnClickListener{

    public OutOfMemoryAPPExitDialog() {

    }

    public void showDialog(Context context){
        ErrorAndWarningHandler e = new ErrorAndWarningHandler();
        e.errorDialogue(context, "OOPS! It seems that your phone is" +
                " low on Memory,We are closing the App.", this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                handleUserClick();
            }
        });
    }

    public void showDialogInUIThread(final Context context) {
        // The handler is bound to the main looper, so showDialog runs on the UI thread, where
        // Android requires dialogs to be shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(context);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the OK button exits; other ids are logged and ignored.
            case R.id.NetowrkbtnOk:
                handleUserClick();
                break;
            default:
                Log.e("TaskDetailDialogs", "Dialog is not supported");
        }
    }

    private void handleUserClick() {
        // Terminates the JVM with status 0 at once, so no further lifecycle callbacks run.
        System.exit(0);
    }
}
