/*
 * Shows a bottom sheet of GenericPickerItem rows, with an optional title, and reports which row
 * was tapped and when the sheet closes. showDialog reuses or creates a fragment tagged by the
 * request code, optionally sets a target fragment, and shows it only if it is not already added.
 * onAttach resolves the listener with the target fragment first and the activity second, and
 * throws if neither implements it. onCreateView builds one view per item from MultiItemListAdapter
 * directly into a container, and wires each row to report its item and close the sheet.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.app.Activity;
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

public class ItemPickerBottomSheetFragment extends BottomSheetDialogFragment {

    private static final String kItemPickerItemList = "ItemPickerItemList";
    private static final String kItemPickerRequestCode = "ItemPickerRequestCode";
    private static final String kItemPickerTitle = "ItemPickerTitle";
    
    /**
     * Never null after onAttach returns, since onAttach throws otherwise; onDismiss depends on
     * this and calls it without a check.
     */
    private ItemPickerBottomSheetFragmentListener attachedListener;
    
    /**
     * Rows are added as child views of this container rather than through a list view, so every
     * row is created up front.
     */
    private ViewGroup vgItemsContainer;
    private TextView tvTitle;
    
    private static ItemPickerBottomSheetFragment newInstance(
            int requestCode, @Nullable String title, List<GenericPickerItem> list) {
        ItemPickerBottomSheetFragment itemPickerBottomSheetFragment = new ItemPickerBottomSheetFragment();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because the Bundle accepts only that type for
        // parcelables; a null list throws NullPointerException here.
        args.putParcelableArrayList(kItemPickerItemList, new ArrayList<>(list));
        args.putInt(kItemPickerRequestCode, requestCode);
        args.putString(kItemPickerTitle, title);
        itemPickerBottomSheetFragment.setArguments(args);
        return itemPickerBottomSheetFragment;
    }

    public static ItemPickerBottomSheetFragment getInstance(@NonNull FragmentManager fragmentManager, int requestCode, @Nullable String title, List<GenericPickerItem> list) {
        // An existing fragment for this request code is returned with its original title and
        // items, so the arguments passed in are ignored in that case.
        ItemPickerBottomSheetFragment itemPickerBottomSheetFragment = (ItemPickerBottomSheetFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
        if (itemPickerBottomSheetFragment == null) {
            itemPickerBottomSheetFragment = ItemPickerBottomSheetFragment.newInstance(requestCode, title, list);
        }
        return itemPickerBottomSheetFragment;
    }
    
    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  int requestCode,
                                  @Nullable String title,
                                  List<GenericPickerItem> list) {
        ItemPickerBottomSheetFragment itemPickerBottomSheetFragment = ItemPickerBottomSheetFragment.getInstance(fragmentManager, requestCode, title, list);
        if (itemPickerBottomSheetFragment != null && !itemPickerBottomSheetFragment.isAdded()) {
            try {
                // Showing after the host activity has been destroyed can throw
                // IllegalStateException; it is swallowed and nothing is shown.
                itemPickerBottomSheetFragment.show(fragmentManager, getTagValue(requestCode));
            } catch (IllegalStateException e) {
                // can get an IllegalStateException by showing this after the parent activity "has been destroyed".
                // Ignore. Don't crash JIC.
            }
        }
    }

    /**
     * Use this one if you want to show this fragment within another fragment. This will call setTargetFragment and set
     * the fragment to listen for clicks.
     *
     * @param fragmentManager
     * @param requestCode
     * @param title
     * @param list
     * @param targetFragment
     */
    public static void showDialog(@NonNull FragmentManager fragmentManager,
                                  int requestCode,
                                  @Nullable String title,
                                  @NonNull Fragment targetFragment,
                                  List<GenericPickerItem> list) {
        ItemPickerBottomSheetFragment itemPickerBottomSheetFragment = ItemPickerBottomSheetFragment.getInstance(fragmentManager, requestCode, title, list);
        if (itemPickerBottomSheetFragment != null && !itemPickerBottomSheetFragment.isAdded()) {
            try {
                // The target must be set before show() so that onAttach can find it and prefer it
                // over the activity.
                itemPickerBottomSheetFragment.setTargetFragment(targetFragment, requestCode);
                itemPickerBottomSheetFragment.show(fragmentManager, getTagValue(requestCode));
            } catch (IllegalStateException e) {
                // can get an IllegalStateException by showing this after the parent activity "has been destroyed".
                // Ignore. Don't crash JIC.
            }
        }
    }
    
    public static void removeDialog(FragmentManager fragmentManager, int requestCode) {
        ItemPickerBottomSheetFragment bottomSheetDialogFragment 
                = (ItemPickerBottomSheetFragment) fragmentManager.findFragmentByTag(getTagValue(requestCode));
        if (bottomSheetDialogFragment != null) {
            fragmentManager.beginTransaction().remove(bottomSheetDialogFragment).commit();
        }
    }
    
    /**
     * Tags include the request code, so sheets with different request codes can exist side by side
     * while a repeated code reuses its sheet; for example, code 3 gives the class name followed by
     * "_3".
     */
    private static String getTagValue(int requestCode) {
        return ItemPickerBottomSheetFragment.class.getName() + "_" + requestCode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment targetFragment = getTargetFragment();

        // 1st: target fragment
        if (targetFragment instanceof ItemPickerBottomSheetFragmentListener) {
            this.attachedListener = (ItemPickerBottomSheetFragmentListener) targetFragment;
        }

        // 2nd: activity
        if (this.attachedListener == null) {
            try {
                // Tried only when no target fragment listens. The cast failure is swallowed so
                // that the single check below can report the missing listener.
                this.attachedListener = (ItemPickerBottomSheetFragmentListener) activity;
            } catch (ClassCastException e) {
            }
        }

        // we must have one.
        if (this.attachedListener == null) {
            throw new IllegalArgumentException(
                    "Your activity or the target fragment needs to implement the ItemPickerBottomSheetFragmentListener" +
                            " interface.");
        }        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the inflated layout is returned to the framework instead of
        // being added to container.
        View rootView = inflater.inflate(R.layout.fragment_item_picker_bottom_sheet, container, false);

        vgItemsContainer = rootView.findViewById(R.id.vgItemsContainer);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        
        ArrayList<GenericPickerItem> pickerItems = getArguments().getParcelableArrayList(kItemPickerItemList);
        
        if (pickerItems != null) {
            MultiItemListAdapter adapter = new MultiItemListAdapter(getContext(), pickerItems);
            // getView is called once per item with a null convert view, so every item gets its own
            // row view and no views are recycled.
            int sz = adapter.getCount();
            
            for (int i = 0; i < sz; i++) {
                View view = adapter.getView(i, null, vgItemsContainer);
                final GenericPickerItem item = adapter.getItem(i);
                // The request code and item are captured per row, so each click handler reports
                // its own item without looking the position up again.
                final int requestCode = getArguments().getInt(kItemPickerRequestCode);
                InstrumentationCallbacks.setOnClickListenerCalled(view, v -> {
                    if (attachedListener != null) {
                        // The listener gets the item and its item code, and the sheet is then
                        // dismissed, which in turn triggers onDismiss and a second callback to the
                        // same listener.
                        attachedListener.onPickBottomSheetItem(requestCode, item, item.getItemCode());
                        dismiss();
                    }
                });
                vgItemsContainer.addView(view);
            }
        }
        String modal_title = getArguments().getString(kItemPickerTitle);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title view.
        if (!TextUtils.isEmpty(modal_title)) {
            tvTitle.setText(modal_title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Invoked when the dialog is dismissed.
     * @param dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        int requestCode = getArguments().getInt(kItemPickerRequestCode);
        // Runs on every dismissal, whether after a pick, a swipe or an outside tap, so the host
        // hears about a close even when nothing was picked.
        this.attachedListener.onDismissedBottomSheet(ItemPickerBottomSheetFragment.this, requestCode);
    }

    /**
     * After a pick the host receives onPickBottomSheetItem and then onDismissedBottomSheet; a
     * close without a pick delivers only the second call.
     */
    public interface ItemPickerBottomSheetFragmentListener {
        void onPickBottomSheetItem(int requestCode, @NonNull GenericPickerItem item, int itemCode);
        void onDismissedBottomSheet(@NonNull ItemPickerBottomSheetFragment dialogFragment, int requestCode);
    }

}
