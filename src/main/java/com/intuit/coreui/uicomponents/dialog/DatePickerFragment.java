/*
 * Wraps the platform DatePickerDialog in a DialogFragment that reports the picked date with a
 * request code. The public showDialog goes through getInstance, which reuses a fragment under a
 * tag built from the request code or creates one whose arguments hold the initial date and
 * optional min/max bounds as epoch milliseconds. onAttach resolves the listener, with a target
 * fragment taking priority over the host context, and onCreateDialog rebuilds the picker from the
 * arguments. onDateSet forwards the chosen date, and onDismiss removes the fragment so that a
 * later show starts fresh.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.intuit.coreui.utils.DisplayUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final String kDatePickerDialogParamRequestCodeKey = "DatePickerDialogParamRequestCodeKey";
    private static final String kDatePickerDialogParamTitle = "DatePickerDialogParamTitle";
    private static final String kDatePickerDialogParamDateKey = "DatePickerDialogParamDateKey";
    private static final String kDatePickerDialogParamMinDateKey = "DatePickerDialogParamMinDateKey";
    private static final String kDatePickerDialogParamMaxDateKey = "DatePickerDialogParamMaxDateKey";

    /**
     * Holds whichever listener onAttach found, the host context or a target fragment; despite its
     * name it may be a fragment.
     */
    private DialogFragmentOnDateSetListener attachedActivity;

    private static String getTagValue(int requestCode) {
        return DatePickerFragment.class.getName() + "_" + requestCode;
    }

    /**
     * A null date becomes the current time. The min and max keys are written only when a bound is
     * given, and onCreateDialog treats a missing key as "no bound" through its -1 default.
     */
    private static DatePickerFragment newInstance(int requestCode, @Nullable String dialogTitle, @Nullable Date date, @Nullable Date minDate, @Nullable Date maxDate) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(kDatePickerDialogParamRequestCodeKey, requestCode);
        bundle.putString(kDatePickerDialogParamTitle, dialogTitle);
        if (date == null) {
            date = new Date();
        }
        bundle.putLong(kDatePickerDialogParamDateKey, date.getTime());
        if (minDate != null) {
            bundle.putLong(kDatePickerDialogParamMinDateKey, minDate.getTime());
        }
        if (maxDate != null) {
            bundle.putLong(kDatePickerDialogParamMaxDateKey, maxDate.getTime());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    public static DatePickerFragment getInstance(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable Fragment targetFragment, @Nullable String dialogTitle, @NonNull Date date, @Nullable Date minDate, @Nullable Date maxDate) {
        if (fragmentManager != null) {
            DatePickerFragment datePickerFragment = (DatePickerFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
            if (datePickerFragment == null) {
                datePickerFragment = DatePickerFragment.newInstance(requestCode, dialogTitle, date, minDate, maxDate);
                if (datePickerFragment != null && !datePickerFragment.isAdded() && targetFragment != null) {
                    datePickerFragment.setTargetFragment(targetFragment, requestCode);
                }
            }
            return datePickerFragment;
        } else {
            return null;
        }
    }

    /**
     * Public entry point with no target fragment and no bounds, so the listener must be the host
     * context and any date can be picked.
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @NonNull String title, @Nullable Date date) {
        DatePickerFragment.showDialogInternal(fragmentManager, requestCode, null, title, date, null, null);
    }

    private static void showDialogInternal(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable Fragment targetFragment, @NonNull String title, @Nullable Date date, @Nullable Date minDate, @Nullable Date maxDate) {
        DatePickerFragment datePickerFragment = DatePickerFragment.getInstance(fragmentManager, requestCode, targetFragment, title, date, minDate, maxDate);
        if (datePickerFragment != null) {
            try {
                // Showing after the host activity has been destroyed can throw
                // IllegalStateException; it is caught so the call does nothing instead of
                // crashing.
                datePickerFragment.show(fragmentManager, DatePickerFragment.getTagValue(requestCode));
            } catch (java.lang.IllegalStateException e) {
                // can get an IllegalStateException by showing this after the parent activity "has been destroyed". Ignore. Don't crash JIC.
            }
        }
    }

    /**
     * Finds the fragment by its request-code tag and removes it, with a null manager or a missing
     * fragment treated as a no-op.
     */
    public static void removeDialog(FragmentManager fragmentManager, int requestCode) {
        if (fragmentManager != null) {
            DatePickerFragment datePickerFragment = (DatePickerFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
            if (datePickerFragment != null) {
                fragmentManager.beginTransaction().remove(datePickerFragment).commit();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that is not a listener is tolerated here; the target fragment check below can
            // still supply one, and the exception at the end fires only if neither does.
            this.attachedActivity = (DialogFragmentOnDateSetListener) context;
        } catch (ClassCastException e) {
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DialogFragmentOnDateSetListener) {
            this.attachedActivity = (DialogFragmentOnDateSetListener) targetFragment;
        }

        if (this.attachedActivity == null) {
            throw new IllegalArgumentException("Your activity or the target fragment needs to implement the DialogFragmentOnDateSetListener interface.");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@NonNull Bundle savedInstanceState) {
        // Use the date passed in as the initial date in the picker
        Date date = new Date(this.getArguments().getLong(kDatePickerDialogParamDateKey));
        // Calendar splits the stored millis into fields using the default time zone. Its months
        // are zero-based, as DatePickerDialog expects, so March is passed as 2 with no adjustment.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(java.util.Calendar.YEAR);
        int month = c.get(java.util.Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // Touching outside cancels the dialog.
        datePickerDialog.setCanceledOnTouchOutside(true);

        // If a minimum date was passed in then set the min date
        if (this.getArguments().getLong(kDatePickerDialogParamMinDateKey, -1) != -1) {
            // Bounds are applied on the DatePicker itself, which stops the user from picking
            // outside them.
            datePickerDialog.getDatePicker().setMinDate(this.getArguments().getLong(kDatePickerDialogParamMinDateKey));
        }

        // If a maximum date was passed in then set the max date
        if (this.getArguments().getLong(kDatePickerDialogParamMaxDateKey, -1) != -1) {
            datePickerDialog.getDatePicker().setMaxDate(this.getArguments().getLong(kDatePickerDialogParamMaxDateKey));
        }

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Pass the date chosen by the user to the listener
        if (this.attachedActivity != null) {
            // The picker's zero-based month and its day and year are handed to
            // DisplayUtils.dateFromDateComponents in day, month, year order. A cancel or an
            // outside touch never reaches this method, so no date is reported then.
            this.attachedActivity.onDateSet(this.getArguments().getInt(kDatePickerDialogParamRequestCodeKey), DisplayUtils.dateFromDateComponents(day, month, year));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removing the fragment on every dismissal means the next showDialog with this request
        // code builds a new fragment from fresh arguments instead of reusing the old one.
        DatePickerFragment.removeDialog(this.getFragmentManager(), this.getArguments().getInt(kDatePickerDialogParamRequestCodeKey));
    }

    /**
     * The request code lets one host tell apart several date pickers that share this callback.
     */
    public interface DialogFragmentOnDateSetListener {
        void onDateSet(int requestCode, Date date);
    }
}
