/*
 * Shows a non-cancelable, untitled progress dialog with a message in the light font, and returns
 * it so the caller can later close it with dismiss.
 */
package com.intuit.qbes.mobilescanner.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.widget.TextView;

import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;

public class ProgressDialogEx {

    private static Typeface mLightFont;

    public static Dialog show(Context context, String message) {
        mLightFont = FontManager.getLightFont(context);

        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // requestFeature must come before setContentView, or Android throws an exception.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdialog);
        // Neither the back key nor an outside touch closes it, so only dismiss does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView textView = dialog.findViewById(R.id.progress_message);
        textView.setText(message);
        textView.setTypeface(mLightFont);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        // Accepts null, so callers can pass a dialog that was never shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
