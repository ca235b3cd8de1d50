/*
 * Builds and shows titleless modal dialogs from layout resources: an error dialog with one button,
 * two-button warning and confirmation dialogs, and a one-button warning that can't be cancelled.
 * Each show method creates a new Dialog, fills the message and button text in the light font, and
 * wires the click and dismiss listeners. It then stores the dialog in openDialog, replacing any
 * earlier reference, so dismissDialog acts on whichever dialog was shown last. When no click
 * listener is passed, each button simply dismisses the dialog. When one is passed, both buttons of
 * a two-button dialog share it, and the caller tells them apart by view id.
 */
package com.intuit.qbes.mobilescanner;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Font.FontManager;

public class ErrorAndWarningHandler {

    /**
     * Reloaded from the passed context on every show call, then applied to the message and, in
     * most variants, the buttons.
     */
    Typeface mLightFont = null;
    private boolean mDialogThrown = false;
    /**
     * The default listeners read this field when they fire, not when they are created, so they act
     * on the most recently shown dialog.
     */
    Dialog openDialog = null;


    // This function will launch the error dialog box.
    public void errorDialogue(Context context, String ErrMessage, View.OnClickListener listener, OnDismissListener dismissListener) {
        mLightFont = FontManager.getLightFont(context);
        openDialog = new Dialog(context);
        // requestFeature must run before setContentView, because Android rejects window features
        // requested after content has been added.
        openDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.error_dialog);
        // findViewById on the dialog only finds views once setContentView has inflated the layout,
        // so this lookup has to follow it.
        TextView txtMessage1 = (TextView) openDialog
                .findViewById(R.id.Networkalert_msg1);
        txtMessage1.setText(ErrMessage);
        txtMessage1.setTypeface(mLightFont);
        Button btnNetworkOk = (Button) openDialog.findViewById(R.id.NetowrkbtnOk);
        //set bold font for button text
        btnNetworkOk.setTypeface(FontManager.getBoldFont(context));

        if (listener == null) {

            // Default action when the caller gives no listener: the OK button only closes the
            // dialog.
            InstrumentationCallbacks.setOnClickListenerCalled(btnNetworkOk, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDialog.dismiss();

                }
            });

        } else {
            // The caller's listener replaces the default, so nothing here dismisses the dialog on
            // click; the caller must call dismissDialog itself.
            InstrumentationCallbacks.setOnClickListenerCalled(btnNetworkOk, listener);

        }

        //if no on dismiss listener provided then use default
        if (dismissListener == null) {
            openDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                    openDialog.dismiss();

                }
            });
        } else {
            // A caller-supplied dismiss listener runs however the dialog closes, whether by
            // button, back key or an outside tap.
            openDialog.setOnDismissListener(dismissListener);
        }


        // Shown only after every view and listener is set, so the first frame already has the
        // final text and fonts.
        openDialog.show();
    }

    //used to dismiss the currently open dialog
    public void dismissDialog() {
        // Before any show method has run openDialog is null, so this call does nothing.
        if (openDialog != null)
            openDialog.dismiss();

    }


    // Function will launch one type of warning dialog box which having two buttons.
    public void waringDialogue(Context context, View.OnClickListener listener, String strDialogBoxMessage, String strleftButton, String strRightButton, OnDismissListener dismissListener) {
        mLightFont = FontManager.getLightFont(context);
        openDialog = new Dialog(context);
        openDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.warning_dialog);
        TextView txtMessage1 = (TextView) openDialog.findViewById(R.id.warningAlertMsg1);
        txtMessage1.setText(strDialogBoxMessage);
        txtMessage1.setTypeface(mLightFont);

        // The left button has id warningAlertMsg2Yes and the right warningAlertNo; callers that
        // pass one shared listener switch on these ids.
        Button btnLeft = (Button) openDialog.findViewById(R.id.warningAlertMsg2Yes);
        Button btnRight = (Button) openDialog.findViewById(R.id.warningAlertNo);

        btnRight.setText(strRightButton);
        btnLeft.setText(strleftButton);
        btnRight.setTypeface(mLightFont);
        btnLeft.setTypeface(mLightFont);
        if (dismissListener == null) {
            openDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                    openDialog.dismiss();

                }
            });
        } else {
            openDialog.setOnDismissListener(dismissListener);
        }
        //without a listener both buttons just dismiss the dialog
        if (listener == null) {

            InstrumentationCallbacks.setOnClickListenerCalled(btnLeft, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openDialog.dismiss();
                }
            });
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDialog.dismiss();

                }
            });


        } else {
            // Both buttons get the same listener, which has to branch on v.getId() to know which
            // button was pressed.
            InstrumentationCallbacks.setOnClickListenerCalled(btnLeft, listener);
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, listener);

        }
        mDialogThrown = true;
        openDialog.show();

    }

    // Function will launch confirmation  dialog box which having two buttons.
    public void confirmationDialogue(Context context, View.OnClickListener listener, String strDialogBoxMessage, String strleftButton, String strRightButton, OnDismissListener dismissListener) {
        mLightFont = FontManager.getLightFont(context);
        openDialog = new Dialog(context);
        openDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Same wiring as the warning dialog, but with the confirmation layout, whose buttons have
        // the ids confirmationYes and confirmationNo.
        openDialog.setContentView(R.layout.confirmation_dialog);
        TextView txtMessage1 = (TextView) openDialog
                .findViewById(R.id.confirmationMsg1);
        txtMessage1.setText(strDialogBoxMessage);
        txtMessage1.setTypeface(mLightFont);
        Button btnLeft = (Button) openDialog.findViewById(R.id.confirmationYes);
        Button btnRight = (Button) openDialog.findViewById(R.id.confirmationNo);

        btnRight.setText(strRightButton);
        btnLeft.setText(strleftButton);
        btnRight.setTypeface(mLightFont);
        btnLeft.setTypeface(mLightFont);
        if (dismissListener == null) {
            openDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                    openDialog.dismiss();

                }
            });
        } else {
            openDialog.setOnDismissListener(dismissListener);
        }
        if (listener == null) {
            // dismiss the dialog on click of either button
            InstrumentationCallbacks.setOnClickListenerCalled(btnLeft, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    openDialog.dismiss();
                }
            });
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDialog.dismiss();

                }
            });


        } else {
            InstrumentationCallbacks.setOnClickListenerCalled(btnLeft, listener);
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, listener);

        }
        mDialogThrown = true;
        openDialog.show();

    }
// Function will launch one type  of warning dialog box which having a button.

    public void warningDialogueOneButton(Context context, View.OnClickListener listener, String strDialogBoxMessage, String strRightButton, OnDismissListener dismissListener) {
        mLightFont = FontManager.getLightFont(context);
        openDialog = new Dialog(context);
        openDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.warning_one_button);
        // Non-cancelable, so the back key and outside taps don't close it; only the button or
        // dismissDialog can.
        openDialog.setCancelable(false);

        TextView txtMessage1 = (TextView) openDialog
                .findViewById(R.id.warningOneAlertMsg1);
        txtMessage1.setText(strDialogBoxMessage);
        txtMessage1.setTypeface(mLightFont);
        Button btnRight = (Button) openDialog.findViewById(R.id.warningOneOK);

        btnRight.setText(strRightButton);
        btnRight.setTypeface(mLightFont);

        if (dismissListener == null) {
            openDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                    openDialog.dismiss();

                }
            });
        } else {
            openDialog.setOnDismissListener(dismissListener);
        }
        if (listener == null) {
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDialog.dismiss();

                }
            });

        } else {
            // The caller's listener receives clicks on the warningOneOK button and is responsible
            // for closing the dialog.
            InstrumentationCallbacks.setOnClickListenerCalled(btnRight, listener);


        }
        mDialogThrown = true;
        openDialog.show();

    }


}
