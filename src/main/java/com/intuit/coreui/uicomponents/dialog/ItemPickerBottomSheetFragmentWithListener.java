/*
 * Shows a bottom sheet with one tappable row per picker item and reports the chosen item to a
 * listener that callers set from outside. The static helpers look up an existing sheet by a tag
 * built from the request code. If there is none, they create one whose arguments carry the title,
 * the items and the request code, and show it under that tag. onCreateView builds the rows with
 * MultiItemListAdapter and adds them straight to a container. A tap reports the item and dismisses
 * the sheet, and each dismissal reports the request code, but only once setAttachedListener has
 * supplied a listener.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.intuit.coreui.R;
import com.intuit.coreui.datamodel.GenericPickerItem;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerBottomSheetFragmentWithListener extends BottomSheetDialogFragment {

    /**
     * Argument keys: newInstance writes them, and onCreateView and onDismiss read them back.
     */
    private static final String kItemPickerTitle = "ItemPickerTitle";
    private static final String kItemPickerItemList = "ItemPickerItemList";
    private static final String kItemPickerRequestCode = "ItemPickerRequestCode";

    private ViewGroup vgItemsContainer;
    private TextView tvTitle;
    /**
     * Set only through setAttachedListener. While it is null, row taps do nothing and dismissals
     * are not reported.
     */
    private ItemPickerBottomSheetFragmentListener attachedListener;

    /**
     * Copies the items into a new ArrayList because a Bundle stores parcelable lists only as an
     * ArrayList. listItems must therefore be non-null, or the copy throws NullPointerException.
     */
    private static ItemPickerBottomSheetFragmentWithListener newInstance(int requestCode, @Nullable String title, List<GenericPickerItem> listItems) {
        ItemPickerBottomSheetFragmentWithListener fragment = new ItemPickerBottomSheetFragmentWithListener();
        Bundle args = new Bundle();
        args.putParcelableArrayList(kItemPickerItemList, new ArrayList<>(listItems));
        args.putInt(kItemPickerRequestCode, requestCode);
        args.putString(kItemPickerTitle, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A sheet already registered under this request code's tag is returned as is. For it, the
     * title and list passed here are ignored and its original arguments stay in force.
     */
    public static ItemPickerBottomSheetFragmentWithListener getInstance(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, List<GenericPickerItem> listToPick) {
        ItemPickerBottomSheetFragmentWithListener fragment = (ItemPickerBottomSheetFragmentWithListener) fragmentManager.findFragmentByTag(getTagValue(requestCode));
        if (fragment == null) {
            fragment = ItemPickerBottomSheetFragmentWithListener.newInstance(requestCode, title, listToPick);
        }
        return fragment;
    }

    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, List<GenericPickerItem> listToPick) {
        ItemPickerBottomSheetFragmentWithListener fragment = getInstance(fragmentManager, requestCode, title, listToPick);
        // Skips a sheet that is already added, so two showDialog calls with one request code show
        // one sheet.
        if (fragment != null && !fragment.isAdded()) {
            try {
                // show commits a fragment transaction. If that throws IllegalStateException, for
                // example after the host's state was saved, the sheet simply does not appear.
                fragment.show(fragmentManager, getTagValue(requestCode));
            } catch (IllegalStateException e) {
                // the dialog could not be shown; ignored
            }
        }
    }

    //use this method if this dialog is shown from within a Fragment
    public static void showDialog(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, @NonNull Fragment targetFragment, List<GenericPickerItem> listToPick) {
        ItemPickerBottomSheetFragmentWithListener fragment = getInstance(fragmentManager, requestCode, title, listToPick);
        if (fragment != null && !fragment.isAdded()) {
            try {
                // The target is set on a reused sheet as well, but only when that sheet is not
                // already added.
                fragment.setTargetFragment(targetFragment, requestCode);
                fragment.show(fragmentManager, getTagValue(requestCode));
            } catch (IllegalStateException e) {
                // the dialog could not be shown; ignored
            }
        }
    }

    /**
     * Finds the sheet by tag, so it only reaches sheets shown with the same request code. If none
     * is present, it does nothing.
     */
    public static void removeDialog(FragmentManager fragmentManager, int requestCode) {
        ItemPickerBottomSheetFragmentWithListener fragment = (ItemPickerBottomSheetFragmentWithListener) fragmentManager.findFragmentByTag(getTagValue(requestCode));
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * For request code 7 this gives the fully qualified class name followed by "_7", so sheets
     * with different request codes can coexist in one FragmentManager.
     */
    public static String getTagValue(int requestCode) {
        return ItemPickerBottomSheetFragmentWithListener.class.getName().concat("_").concat(String.valueOf(requestCode));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_picker_bottom_sheet, container, false);
        vgItemsContainer = rootView.findViewById(R.id.vgItemsContainer);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        // A sheet created by newInstance always has arguments. A missing list leaves the container
        // empty, while the title is still handled below.
        ArrayList<GenericPickerItem> listToPick = getArguments().getParcelableArrayList(kItemPickerItemList);
        if (listToPick != null) {
            MultiItemListAdapter multiItemListAdapter = new MultiItemListAdapter(getContext(), listToPick);
            final int count = multiItemListAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Each row is inflated fresh (null convertView) and added directly to the
                // container rather than to a list view, so every item is laid out at once. The
                // adapter hides the divider on the last row.
                final View item = multiItemListAdapter.getView(i, null, vgItemsContainer);
                final GenericPickerItem rowItem = multiItemListAdapter.getItem(i);
                final int requestCode = getArguments().getInt(kItemPickerRequestCode);
                setOnClickListener(item, requestCode, rowItem);
                vgItemsContainer.addView(item);
            }
        }
        String title = getArguments().getString(kItemPickerTitle);
        // A null or empty title hides the title view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void setOnClickListener(View item, final int requestCode, final GenericPickerItem itemCode) {
        InstrumentationCallbacks.setOnClickListenerCalled(item, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no listener the tap is ignored and the sheet stays open. Otherwise the
                // listener gets the item and its item code, then dismiss() closes the sheet, which
                // also leads to onDismiss and its callback.
                if (attachedListener != null) {
                    attachedListener.onPickBottomSheetItem(requestCode, itemCode, itemCode.getItemCode());
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (attachedListener != null) {
            int requestCode = getArguments().getInt(kItemPickerRequestCode);
            attachedListener.onDismissedBottomSheet(this, requestCode);
        }
    }

    public void setAttachedListener(ItemPickerBottomSheetFragmentListener attachedListener) {
        this.attachedListener = attachedListener;
    }


    /**
     * Both callbacks carry the request code, so one listener can serve several sheets.
     */
    public interface ItemPickerBottomSheetFragmentListener {
        void onPickBottomSheetItem(int requestCode, @NonNull final GenericPickerItem item, int itemCode);
        void onDismissedBottomSheet(@NonNull final ItemPickerBottomSheetFragmentWithListener fragment, int requestCode);
    }
}
