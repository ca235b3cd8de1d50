/*
 * Shows a dialog with an optional title, an optional subheader and a list of strings, and reports
 * the tapped row's index together with a request code. showDialog reuses a fragment under one
 * fixed tag or creates one from arguments, and shows it only when it is not already added.
 * onAttach picks the listener, and onViewCreated reads the arguments into fields, fills the list
 * from an ArrayAdapter and wires the row clicks. Because the tag ignores the request code, a
 * FragmentManager holds at most one of these pickers at a time.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.coreui.R;

import java.util.ArrayList;
import java.util.List;

public class CustomItemPickerDialogFragment extends DialogFragment {

    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_CODE = "ARG_CODE";
    private static final String ARG_ITEM_LAYOUT = "ARG_ITEM_LAYOUT";
    /**
     * Resolved in onAttach, where a matching target fragment replaces a matching activity, and
     * never null after a successful attach, since onAttach throws otherwise.
     */
    private ItemPickerDialogListener attachedListener;

    private String title;
    private String message;
    private List<String> items;
    private int requestCode;
    private int itemLayoutResource;

    /**
     * Returns the same tag for every request code, so a second picker request while one is showing
     * finds the existing fragment, whose items and request code stay as they were.
     */
    private static String getTagValue() {
        return CustomItemPickerDialogFragment.class.getName();
    }

    /**
     * The item layout and request code travel in the arguments, and onViewCreated reads them back
     * with defaults when the keys are missing.
     */
    public static CustomItemPickerDialogFragment newInstance(String title, String message, ArrayList<String> items, int itemLayout, int requestCode) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putStringArrayList(ARG_ITEMS, items);
        args.putInt(ARG_ITEM_LAYOUT, itemLayout);
        args.putInt(ARG_CODE, requestCode);

        CustomItemPickerDialogFragment fragment = new CustomItemPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static CustomItemPickerDialogFragment getInstance(@NonNull FragmentManager fragmentManager, String title, String subheader, ArrayList<String> itemNames, int itemLayout, int requestCode) {
        CustomItemPickerDialogFragment fragment = (CustomItemPickerDialogFragment) fragmentManager.findFragmentByTag(getTagValue());
        if (fragment == null) {
            fragment = CustomItemPickerDialogFragment.newInstance(title, subheader, itemNames, itemLayout, requestCode);
        }
        return fragment;
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @Nullable String title,
                                  String subheader,
                                  @NonNull ArrayList<String> itemNames, int itemLayout, int requestCode) {

        CustomItemPickerDialogFragment customItemPickerDialogFragment = getInstance(fragmentManager, title, subheader, itemNames, itemLayout, requestCode);
        // The isAdded check keeps a second call from showing the same fragment twice while it is
        // already in the manager.
        if (!customItemPickerDialogFragment.isAdded()) {
            customItemPickerDialogFragment.show(fragmentManager, getTagValue());
        }
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  @NonNull Fragment targetFragment,
                                  @Nullable String title,
                                  String subheader,
                                  @NonNull ArrayList<String> itemNames,
                                  int itemLayout,
                                  int requestCode) {

        CustomItemPickerDialogFragment customItemPickerDialogFragment = getInstance(fragmentManager, title, subheader, itemNames, itemLayout, requestCode);
        if (customItemPickerDialogFragment != null && !customItemPickerDialogFragment.isAdded()) {
            try {
                // The target fragment must be set before show() so that onAttach can find it and
                // prefer it as the listener. A failed show after the activity is gone is
                // swallowed, so the call then shows nothing.
                customItemPickerDialogFragment.setTargetFragment(targetFragment, requestCode);
                customItemPickerDialogFragment.show(fragmentManager, getTagValue());
            } catch (IllegalStateException e) {
                // can get an IllegalStateException by showing this after the parent activity "has been destroyed". Ignore. Don't crash JIC.
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The activity is tried first and a non-listener activity is tolerated; the target
            // fragment check below overrides it, so a listening target fragment wins when both
            // qualify.
            this.attachedListener = (CustomItemPickerDialogFragment.ItemPickerDialogListener) activity;
        } catch (ClassCastException e) {
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof CustomItemPickerDialogFragment.ItemPickerDialogListener) {
            this.attachedListener = (CustomItemPickerDialogFragment.ItemPickerDialogListener) targetFragment;
        }

        // Fails fast at attach time rather than with a null listener at click time.
        if (this.attachedListener == null) {
            throw new IllegalArgumentException("Your activity or the target fragment needs to implement the ItemPickerDialogListener interface.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_item_picker, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // When there are no arguments the fields keep their previous values, and title and message
        // then stay null, which gives a dialog with no title and no subheader.
        if (arguments != null) {
            title = arguments.getString(ARG_TITLE, null);
            message = arguments.getString(ARG_MESSAGE, null);
            items = arguments.getStringArrayList(ARG_ITEMS);
            // If no item layout was stored, rows use item_picker_account_name; the request code
            // falls back to 0.
            itemLayoutResource = arguments.getInt(ARG_ITEM_LAYOUT, R.layout.item_picker_account_name);
            requestCode = arguments.getInt(ARG_CODE, 0);
        }

        // A null title removes the title area through FEATURE_NO_TITLE instead of showing an empty
        // one.
        if (title != null) {
            getDialog().setTitle(title);
        } else {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (message == null) {
            view.findViewById(R.id.subheader).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.subheader)).setText(message);
        }

        // Each string in items becomes one row in itemLayoutResource, so the position passed to
        // the click handler indexes straight into the caller's list; for example, tapping the
        // third row reports position 2.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getActivity(), itemLayoutResource, items);
        ListView itemList = view.findViewById(R.id.itemList);
        itemList.setAdapter(listAdapter);
        // Registers the click handler through InstrumentationCallbacks. The handler dismisses
        // first and then calls the listener with the row position and the request code read from
        // the arguments.
        InstrumentationCallbacks.setOnItemClickListenerCalled(itemList, (parent, v, position, id) -> {
            CustomItemPickerDialogFragment.this.dismiss();
            CustomItemPickerDialogFragment.this.attachedListener.onItemSelected(position, requestCode);
        });
    }

    /**
     * The host receives only the row index, so it has to keep its own copy of the list it passed
     * in to map the index back to an item.
     */
    public interface ItemPickerDialogListener {
        void onItemSelected(int position, int requestCode);
    }
}
