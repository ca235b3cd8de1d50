/*
 * Shows a message dialog with an optional image, title, message, note and up to two buttons, and
 * reports button taps and dismissal to a listener. Every public show helper passes its settings to
 * showDialogInternal. That method reuses a dialog found under the request code's tag or creates
 * one whose Bundle arguments hold every setting, then shows it under that tag. onAttach takes the
 * listener from the target fragment, or else from the host context, and throws if neither
 * implements MessageDialogListener. onCreateDialog reads the arguments back, builds the content
 * view with getMessageDialogFragmentView and wraps it in an AlertDialog.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.coreui.R;
import com.intuit.coreui.utils.ExtendedHtmlKt;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Argument keys: newInstance writes them and onCreateDialog and onDismiss read them.
     */
    private static final String kMessageDialogRequestCode = "MessageDialogRequestCode";
    private static final String kMessageDialogImage = "MessageDialogImage";
    private static final String kMessageDialogMessage = "MessageDialogMessage";
    private static final String kMessageDialogNote = "MessageDialogNote";
    private static final String kMessageDialogTitle = "MessageDialogTitle";
    private static final String kMessageDialogPositiveActionButton = "MessageDialogPositiveActionButton";
    private static final String kMessageDialogNegativeActionButton = "MessageDialogNegativeActionButton";
    private static final String kMessageDialogIsDismissible = "MessageDialogIsDismissible";

    /**
     * onAttach either sets this or throws, so the click handlers and onDismiss can call it without
     * a null check.
     */
    private MessageDialogListener attachedListener;

    /**
     * Builds the same content view without any dialog or buttons, since every button label and
     * handler is passed as null. The caller owns and places the returned view.
     */
    public static View getMessageDialogFragmentView(@NonNull Context context, @DrawableRes int imageRes, @Nullable String title, @Nullable String message, @Nullable String note) {
        return getMessageDialogFragmentView(context, imageRes, title, message, note, null, null, null, null);
    }

    /**
     * Each optional part follows one rule: supplied content is shown, and missing content hides
     * its view with GONE so it takes no space.
     */
    private static View getMessageDialogFragmentView(@NonNull Context context, @DrawableRes int imageRes, @Nullable String title, @Nullable String message, @Nullable String note, @Nullable String positiveAction, @Nullable String negativeAction, @Nullable View.OnClickListener positiveActionClickListener, @Nullable View.OnClickListener negativeActionClickListener){
        final View messageDialogFragmentView = LayoutInflater.from(context).inflate(R.layout.layout_image_message_dialog, null);
        final ImageView imageView = messageDialogFragmentView.findViewById(R.id.ivDialog);
        final TextView tvTitle = messageDialogFragmentView.findViewById(R.id.tvDialogTitle);
        final TextView tvMessage = messageDialogFragmentView.findViewById(R.id.tvDialogMessage);
        final TextView tvNote = messageDialogFragmentView.findViewById(R.id.tvDialogNote);
        final Button btnPositive = messageDialogFragmentView.findViewById(R.id.btnPositiveAction);
        final Button btnNegative = messageDialogFragmentView.findViewById(R.id.btnNegativeAction);

        // -1 means no image. Every show helper without an image passes -1, and onCreateDialog uses
        // -1 as the default.
        if(imageRes != -1){
            imageView.setImageResource(imageRes);
        }else{
            imageView.setVisibility(View.GONE);
        }
        // Title, message and note all go through ExtendedHtmlKt.setExtendedHtmlText. A null or
        // empty string hides that text view.
        if(!TextUtils.isEmpty(title)){
            ExtendedHtmlKt.setExtendedHtmlText(tvTitle, title);
        }else{
            tvTitle.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(message)){
            ExtendedHtmlKt.setExtendedHtmlText(tvMessage, message);
        }else{
            tvMessage.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(note)){
            ExtendedHtmlKt.setExtendedHtmlText(tvNote, note);
        }else{
            tvNote.setVisibility(View.GONE);
        }

        // Only null hides the positive button's label setup. An empty but non-null label still
        // makes the button visible.
        if(positiveAction != null){
            // show positive button if positive action button is not null
            btnPositive.setText(positiveAction);
            btnPositive.setVisibility(View.VISIBLE);
            // A label without a handler shows the button but attaches no click handler here.
            if(positiveActionClickListener != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(btnPositive, positiveActionClickListener);
            }
        }

        // Same rule as the positive button: any non-null label, even an empty one, makes the
        // button visible.
        if(negativeAction != null){
            // show negative button if negative action button is not null
            btnNegative.setText(negativeAction);
            btnNegative.setVisibility(View.VISIBLE);
            if(negativeActionClickListener != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(btnNegative, negativeActionClickListener);
            }
        }
        return messageDialogFragmentView;
    }

    /**
     * Stores every setting in the arguments so onCreateDialog can rebuild the dialog from them
     * alone. A null note, title or label is stored as null.
     */
    private static MessageDialogFragment newInstance(int requestCode, @DrawableRes int imageRes, @NonNull String message, @Nullable String note, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction, boolean isDismissible) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt(kMessageDialogRequestCode, requestCode);
        args.putInt(kMessageDialogImage, imageRes);
        args.putString(kMessageDialogMessage, message);
        args.putString(kMessageDialogNote, note);
        args.putString(kMessageDialogTitle, title);
        args.putString(kMessageDialogPositiveActionButton, positiveAction);
        args.putString(kMessageDialogNegativeActionButton, negativeAction);
        args.putBoolean(kMessageDialogIsDismissible, isDismissible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null only when fragmentManager is null. A dialog already registered under the tag is
     * returned unchanged, so its earlier message, buttons and target are kept and the values
     * passed here are ignored.
     */
    public static MessageDialogFragment getInstance(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable Fragment targetFragment, @DrawableRes int imageRes, @NonNull String message, @Nullable String note, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction, boolean isDismissable) {
        MessageDialogFragment fragment = null;
        if (fragmentManager != null) {
            fragment = (MessageDialogFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
            if (fragment == null) {
                fragment = MessageDialogFragment.newInstance(requestCode, imageRes, message, note, title, positiveAction, negativeAction, isDismissable);
                if (fragment != null && !fragment.isAdded()) {
                    // The target is set only on a newly created dialog, with the request code as
                    // its target request code.
                    if (targetFragment != null) {
                        fragment.setTargetFragment(targetFragment, requestCode);
                    }
                }
            }
        }
        return fragment;
    }

    /**
     * Plain dialog: no image (-1), no note, and taps outside do not cancel it.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull String message, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, null, -1, message, null, title, positiveAction, negativeAction, false);
    }

    /**
     * Same as the plain dialog, but the target fragment can receive the callbacks through
     * onAttach.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull Fragment targetFragment, @NonNull String message, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, targetFragment, -1, message, null, title, positiveAction, negativeAction, false);
    }

    /**
     * Adds an image to the plain dialog and routes callbacks to the target fragment when it
     * implements the listener.
     */
    public static void showDialogWithImage(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull Fragment targetFragment, @DrawableRes int imageRes, @NonNull String message, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, targetFragment, imageRes, message, null, title, positiveAction, negativeAction, false);
    }

    public static void showDialogWithImage(@NonNull FragmentManager fragmentManager, int requestCode, @DrawableRes int imageRes, @NonNull String message, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, null, imageRes, message, null, title, positiveAction, negativeAction, false);
    }

    /**
     * Adds a note below the message. There is no image and no target fragment.
     */
    public static void showDialogWithNote(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull String message, @Nullable String note, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, null, -1, message, note, title, positiveAction, negativeAction, false);
    }

    /**
     * The only helper that passes true, so tapping outside cancels this dialog.
     */
    public static void showDismissibleDialog(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull String message, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction) {
        MessageDialogFragment.showDialogInternal(fragmentManager, requestCode, null, -1, message, null, title, positiveAction, negativeAction, true);
    }

    /**
     * isDismissable is unboxed when passed to getInstance, so it must not be null. Every caller
     * passes a literal true or false.
     */
    private static void showDialogInternal(@NonNull FragmentManager fragmentManager, int requestCode, Fragment targetFragment, @DrawableRes int imageRes, @NonNull String message, @Nullable String note, @Nullable String title, @Nullable String positiveAction, @Nullable String negativeAction, @Nullable Boolean isDismissable) {
        MessageDialogFragment fragment = getInstance(fragmentManager, requestCode, targetFragment, imageRes, message, note, title, positiveAction, negativeAction, isDismissable);
        if (fragment != null) {
            try {
                // show commits a fragment transaction. If it throws IllegalStateException, for
                // example after the host saved its state, no dialog appears and the caller is not
                // told.
                fragment.show(fragmentManager, getTagValue(requestCode));
            } catch (IllegalStateException e) {
                // the dialog could not be shown; ignored
            }
        }
    }

    /**
     * Does nothing when the manager is null or no dialog is registered under this request code's
     * tag.
     */
    public static void removeDialog(FragmentManager fragmentManager, int requestCode) {
        if (fragmentManager != null) {
            MessageDialogFragment fragment = (MessageDialogFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * The separator is "." here, so request code 7 gives the fully qualified class name followed
     * by ".7".
     */
    private static String getTagValue(int requestCode) {
        return MessageDialogFragment.class.getName() + "." + requestCode;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The ClassCastException only means the host context is not a listener; the target
            // fragment may still supply one.
            attachedListener = (MessageDialogFragment.MessageDialogListener) context;
        } catch (ClassCastException e) {
            // the context does not implement the listener
        }
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof MessageDialogFragment.MessageDialogListener) {
            attachedListener = (MessageDialogFragment.MessageDialogListener) targetFragment;
        }
        // Attaching fails when neither the host context nor the target fragment implements
        // MessageDialogListener.
        if (attachedListener == null) {
            throw new IllegalArgumentException("Your activity or the target fragment needs to implement the MessageDialogListener interface.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The request code is read once and captured by both button handlers below.
            final int requestCode = getArguments().getInt(kMessageDialogRequestCode);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String message = getArguments().getString(kMessageDialogMessage);
            String note = getArguments().getString(kMessageDialogNote);
            // The defaults mirror newInstance's conventions: no title, no button labels, and -1
            // for no image.
            String title = getArguments().getString(kMessageDialogTitle, null);
            int image = getArguments().getInt(kMessageDialogImage, -1);
            String positiveAction = getArguments().getString(kMessageDialogPositiveActionButton, null);
            String negativeAction = getArguments().getString(kMessageDialogNegativeActionButton, null);
            // building the view with message dialog fragment view
            View view = getMessageDialogFragmentView(getContext(), image, title, message, note, positiveAction, negativeAction, v -> {
                // Each button first dismisses the dialog, then reports its action. Because this
                // runs inside a lambda, `this` is the fragment itself.
                MessageDialogFragment.this.dismiss();
                MessageDialogFragment.this.attachedListener.onPositiveAction(this, requestCode);
            } , v -> {
                // Same order for the negative button: dismiss, then report to the listener chosen
                // in onAttach.
                MessageDialogFragment.this.dismiss();
                MessageDialogFragment.this.attachedListener.onNegativeAction(this, requestCode);
            });
            // building the dialog with the required view
            builder.setView(view);
            // Create the AlertDialog object and return it
            AlertDialog alertDialog = builder.create();
            // setting dialog is dismissible or not
            alertDialog.setCanceledOnTouchOutside(getArguments().getBoolean(kMessageDialogIsDismissible));
            // setCanceledOnTouchOutside controls only taps outside the dialog. Whether Back
            // cancels it is not changed in this method.
            return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after a button tap as well as after a cancel, so the listener receives
        // onDismissedMessageDialog in both cases.
        super.onDismiss(dialog);
        if(getArguments()!=null){
            int requestCode = getArguments().getInt(kMessageDialogRequestCode);
            attachedListener.onDismissedMessageDialog(this,requestCode);
        }
    }

    /**
     * Every callback passes the dialog and its request code, so one listener can tell several
     * dialogs apart.
     */
    public interface MessageDialogListener {
        void onPositiveAction(@NonNull final MessageDialogFragment dialogFragment, int requestCode);
        void onNegativeAction(@NonNull final MessageDialogFragment dialogFragment, int requestCode);
        void onDismissedMessageDialog(@NonNull final MessageDialogFragment dialogFragment, int requestCode);
    }
}
