/*
 * Shows a yes/no dialog that asks the user whether to leave the current screen, and reports the
 * answer with a caller-chosen request code. Callers go through showDialog, which reuses or creates
 * a fragment tagged by getTagValue(requestCode) and stores its texts in the fragment arguments.
 * onCreateDialog reads those arguments and falls back to string resources for any text that was
 * passed as null. A button press notifies the listener captured in onAttach from the activity, or
 * else the target fragment if it implements the listener, and then dismisses the dialog.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.intuit.coreui.R;

/**
 * ConfirmLeaveScreenDialog asks the user whether to leave the current screen. The hosting activity or the target
 * fragment implements {@link ConfirmLeaveScreenDialogListener} to receive the user's choice.
 */
public class ConfirmLeaveScreenDialog extends DialogFragment {

    /**
     * Argument keys for the request code and the four optional texts; only newInstance writes them
     * and onCreateDialog reads them back.
     */
    private static final String kConfirmLeaveScreenDialogRequestCode = "ConfirmLeaveScreenDialogRequestCode";
    private static final String kConfirmLeaveScreenCustomMessage = "ConfirmLeaveScreenCustomMessage";
    private static final String kConfirmLeaveScreenCustomTitle = "ConfirmLeaveScreenCustomTitle";
    private static final String kConfirmLeaveScreenCustomPositiveAction = "ConfirmLeaveScreenCustomPositiveAction";
    private static final String kConfirmLeaveScreenCustomNegativeAction = "ConfirmLeaveScreenCustomNegativeAction";

    /**
     * Set in onAttach only when the host activity implements the listener, and cleared in
     * onDetach; when it is null the button handlers try the target fragment instead.
     */
    private ConfirmLeaveScreenDialogListener attachedListener;

    /**
     * Keeps every input in the arguments Bundle rather than in fields, so the framework can
     * restore the texts and request code if it recreates the fragment. Null strings are stored as
     * null, and onCreateDialog later swaps them for default resources.
     */
    public static ConfirmLeaveScreenDialog newInstance(int requestCode, @Nullable String title, @Nullable String message, @Nullable String positiveAction, @Nullable String negativeAction) {
        ConfirmLeaveScreenDialog fragment = new ConfirmLeaveScreenDialog();
        Bundle args = new Bundle();
        args.putInt(kConfirmLeaveScreenDialogRequestCode, requestCode);
        args.putString(kConfirmLeaveScreenCustomMessage, message);
        args.putString(kConfirmLeaveScreenCustomTitle, title);
        args.putString(kConfirmLeaveScreenCustomPositiveAction, positiveAction);
        args.putString(kConfirmLeaveScreenCustomNegativeAction, negativeAction);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is how you should get your ConfirmLeaveScreenDialog. It looks if the Fragment already
     * exists in the FragmentManager before instantiating a new one.
     *
     * @param fragmentManager
     * @param requestCode     This is the requestCode associated with this new ConfirmLeaveScreenDialog fragment.
     * @param title           This is the custom title or null to use the default title.
     * @param message         This is the message the dialog will display, or null to use the default message.
     * @return Returns the instance of the ConfirmLeaveScreenDialog associated with the requestCode and fragmentManager
     * you provided.
     */
    public static ConfirmLeaveScreenDialog getInstance(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, @Nullable String message, @Nullable String positiveAction, @Nullable String negativeAction) {
        // The tag depends only on requestCode, so an existing fragment is returned with its
        // original arguments, and the title, message and button texts given here are ignored.
        ConfirmLeaveScreenDialog dialog = (ConfirmLeaveScreenDialog) fragmentManager.findFragmentByTag(getTagValue(requestCode));

        if (dialog == null) {
            dialog = ConfirmLeaveScreenDialog.newInstance(requestCode, title, message, positiveAction, negativeAction);
        }

        return dialog;
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, @Nullable String message) {
        ConfirmLeaveScreenDialog.showDialog(fragmentManager, requestCode, title, message, null, null);
    }

    /**
     * Any fragment already under this request code's tag is removed before show(), so the same tag
     * never ends up with two dialogs. When getInstance returned that existing fragment, the same
     * instance is removed and then shown again with its old arguments.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, @Nullable String message, @Nullable String positiveAction, @Nullable String negativeAction) {
        ConfirmLeaveScreenDialog instance = getInstance(fragmentManager, requestCode, title, message, positiveAction, negativeAction);
        ConfirmLeaveScreenDialog.removeDialog(fragmentManager, requestCode);
        instance.show(fragmentManager, getTagValue(requestCode));
    }

    /**
     * Removes the dialog from the fragment manager safely.
     *
     * @param fragmentManager
     * @param requestCode
     */
    private static void removeDialog(FragmentManager fragmentManager, int requestCode) {
        ConfirmLeaveScreenDialog dialogFragment = (ConfirmLeaveScreenDialog) fragmentManager.findFragmentByTag(getTagValue(requestCode));
        if (dialogFragment != null) {
            fragmentManager.beginTransaction().remove(dialogFragment).commit();
        }
    }

    /**
     * Builds the tag from the fully qualified class name plus the request code; for example,
     * request code 7 gives "com.intuit.coreui.uicomponents.dialog.ConfirmLeaveScreenDialog_7".
     */
    public static String getTagValue(int requestCode) {
        return ConfirmLeaveScreenDialog.class.getName() + "_" + requestCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement the listener is allowed. The ClassCastException is
        // swallowed and the field stays null, so a target fragment can still receive the
        // callbacks.
        try {
            this.attachedListener = (ConfirmLeaveScreenDialogListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        // Dropped before the superclass call so the dialog keeps no reference to the activity once
        // it is detached.
        this.attachedListener = null;
        super.onDetach();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = this.getArguments().getString(kConfirmLeaveScreenCustomMessage, null);
        // A null argument means "use the default", so the confirmation message comes from
        // resources; an empty string is not null and is shown as it is.
        message = message == null ? getString(R.string.leaveScreenConfirmationMessage) : message;

        String title = this.getArguments().getString(kConfirmLeaveScreenCustomTitle, null);
        title = title == null ? getString(R.string.leaveScreenConfirmationTitle) : title;

        // Title and message are shown in a view built by MessageDialogFragment and set as the
        // dialog's custom view, not through the builder's own title and message.
        View view = MessageDialogFragment.getMessageDialogFragmentView(getContext(), -1, title, message, null);
        builder.setView(view);

        String positiveAction = this.getArguments().getString(kConfirmLeaveScreenCustomPositiveAction);
        positiveAction = positiveAction == null ? getContext().getString(R.string.globalDialogConfirmationYes) : positiveAction;
        // Only one party is told about the choice. The attached activity listener takes priority,
        // and the target fragment is tried only when that listener is null. If neither is
        // available the press is not reported, but the dialog still closes.
        builder.setPositiveButton(positiveAction, (dialog, which) -> {
            // The request code is read from the arguments at click time, so it matches the value
            // given to newInstance even after the fragment has been recreated.
            int requestCode = this.getArguments().getInt(kConfirmLeaveScreenDialogRequestCode);

            if (this.attachedListener != null) {
                this.attachedListener.onLeaveScreen(ConfirmLeaveScreenDialog.this, requestCode);
            } else if (getTargetFragment() instanceof ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener) {
                ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener listener =
                        (ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener) getTargetFragment();
                listener.onLeaveScreen(ConfirmLeaveScreenDialog.this, requestCode);
            }

            ConfirmLeaveScreenDialog.this.dismiss();
        });

        String negativeAction = this.getArguments().getString(kConfirmLeaveScreenCustomNegativeAction);
        negativeAction = negativeAction == null ? getContext().getString(R.string.globalDialogConfirmationNo) : negativeAction;
        // Mirrors the positive button but calls onStayOnScreen. The activity listener still comes
        // before the target fragment, and the dialog is dismissed whether or not anyone is
        // notified.
        builder.setNegativeButton(negativeAction, (dialog, which) -> {
            int requestCode = this.getArguments().getInt(kConfirmLeaveScreenDialogRequestCode);
            if (this.attachedListener != null) {
                this.attachedListener.onStayOnScreen(ConfirmLeaveScreenDialog.this, requestCode);
            } else if (getTargetFragment() instanceof ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener) {
                ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener listener =
                        (ConfirmLeaveScreenDialog.ConfirmLeaveScreenDialogListener) getTargetFragment();
                listener.onStayOnScreen(ConfirmLeaveScreenDialog.this, requestCode);
            }
            ConfirmLeaveScreenDialog.this.dismiss();
        });
        return builder.create();
    }

    /**
     * Implemented by the host activity or the target fragment. Both methods receive the dialog and
     * the request code, so one host can tell several confirmation dialogs apart.
     */
    public interface ConfirmLeaveScreenDialogListener {
        void onLeaveScreen(ConfirmLeaveScreenDialog dialog, int requestCode);

        void onStayOnScreen(ConfirmLeaveScreenDialog dialog, int requestCode);
    }
}
