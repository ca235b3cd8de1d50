/*
 * Lets the user edit an existing container, reusing the pack-list fragment with the shipping and
 * sales order views hidden and a Done button shown. onCreate reads the Container from the fragment
 * arguments. getLineItems lists that container's items together with the still-unpacked items.
 * Each add records the line item in mEditedLineItems, keyed by id. Done, or Yes in the
 * unsaved-changes dialog, passes the container and those edited items to
 * launchContainerCreationFragment. No discards the edits and goes back.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EditContainerView extends DetailPacklistFragment implements View.OnClickListener {

    /**
     * Keyed by line item id, so adding the same item more than once keeps a single entry holding
     * the latest state.
     */
    private HashMap<Long,LineItem> mEditedLineItems = new HashMap<>();
    private ArrayList<LineItem> itemsInContainer = null;
    private Container mContainer;

    private ErrorAndWarningHandler editContainerHandler;

    @BindView(R.id.done_editing_container)
    protected Button mDoneEditingContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // mContainer is set in onCreate, which runs before onCreateView, so its name is available
        // for the title.
        actionBar.setTitle(getString(R.string.containermenu_edit) + " " + mContainer.getName());

        mDoneEditingContainer.setVisibility(View.VISIBLE);
        InstrumentationCallbacks.setOnClickListenerCalled(mDoneEditingContainer, this);

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the container as a parcelable under the key "Container".
        // Without it, mContainer stays null and onCreateView fails when it reads the name.
        mContainer = (Container) getArguments().getParcelable("Container");
    }

    @Override
    public void onClick(View v) {
        // Handles the Done button and also the Yes/No buttons of the warning dialog, because
        // showSaveChangesDialog passes this fragment as their listener.
        switch (v.getId()) {
            case R.id.done_editing_container:
                Collection<LineItem> lineItems = mEditedLineItems.values();
                // The map's values are copied into a new list before being handed on.
                launchContainerCreationFragment(mContainer, new ArrayList<>(lineItems));
                break;
            case R.id.warningAlertMsg2Yes:
                editContainerHandler.dismissDialog();
                Collection<LineItem> collection = mEditedLineItems.values();
                launchContainerCreationFragment(mContainer, new ArrayList<>(collection));
                break;

            case R.id.warningAlertNo:
                editContainerHandler.dismissDialog();
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button is only intercepted when there are unsaved changes. Otherwise
                // the parent handles it as usual.
                if (isDirty) {
                    showSaveChangesDialog();
                    return true;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickOfAdd(LineItem lineItem) {
        double quantity;
        if (lineItem instanceof ContainerLineItem) {
            // For a container line, the quantity added is what is already in this container. For
            // any other line, it is the selected quantity.
            quantity = ((ContainerLineItem) lineItem).getQuantityInThisContainer();
        } else {
            quantity = lineItem.getActualQuantitySelected();
        }

        addAsSelectedItem(lineItem, quantity);
        determineItemStatus(lineItem);

        mEditedLineItems.put(lineItem.getId(), lineItem);

        if(mLineItems != null) {
            // The item's position is looked up again so that only its row is redrawn.
            int index = mLineItems.indexOf(lineItem);
            adapter.notifyItemChanged(index);
        }
        registerForScan();
    }

    private void showSaveChangesDialog() {
        String message = getString(R.string.warning_editcontainer);
        editContainerHandler = new ErrorAndWarningHandler();
        // The Yes and No buttons come back through onClick as warningAlertMsg2Yes and
        // warningAlertNo. The handler is stored so that onClick can dismiss the dialog.
        editContainerHandler.waringDialogue(getContext(), this, message, getString(R.string.Yes),  getString(R.string.No),
                null);
    }

    @Override
    protected void enableUIElements() {
        // Editing a container needs no shipping address. The sales order views are hidden only
        // when they exist in the inflated layout.
        mShippingAddress.setVisibility(View.GONE);
        mShippingAddressNotAvailable.setVisibility(View.GONE);
        mShippingAddressDivider.setVisibility(View.GONE);
        mShippingAddressLabel.setVisibility(View.GONE);

        if(mSalesOrder != null) {
            mSalesOrder.setVisibility(View.GONE);
            mSalesOrderLabel.setVisibility(View.GONE);
        }
    }
    @Override
    protected void enableUIElementsExpressPack() {
        mShippingAddress.setVisibility(View.GONE);
        mShippingAddressNotAvailable.setVisibility(View.GONE);
        mShippingAddressDivider.setVisibility(View.GONE);
        mShippingAddressLabel.setVisibility(View.GONE);
        mExpressPackItemNameLabel.setVisibility(View.VISIBLE);
        mExpressPackQuantityLabel.setVisibility(View.VISIBLE);


    }
    @Override
    protected void enableActionButtons() {

    }
    @Override
    protected List<LineItem> getLineItems() {
        // With no container, this returns the list from the previous call, which is null on the
        // first call.
        if(mContainer != null) {
            itemsInContainer = containerRepository.getContainerLineitemsAndUnpackedItems(mContainer.getId(), mTask.getId());
        }

        return itemsInContainer;
    }

    @Override
    public void enableActionButtonsForExpressPack() {
        // Done stays disabled while any item is over its limit, as its row checks it: the picked
        // quantity not yet in containers, plus what is in this container for a container line
        for(LineItem li:mLineItems){
            // For example, a container line with 3 selected and 2 in this container has a limit of
            // 5. If 6 are express-packed, the method returns early.
            double limit = li instanceof ContainerLineItem ? Utilities.add(li.getActualQuantitySelected(),
                    ((ContainerLineItem) li).getQuantityInThisContainer()) : li.getActualQuantitySelected();
            if(limit < li.getExpressPackedQty()) {
                return;
            }

        }
        // Reached only when no item is over its limit, including when the list is empty. An early
        // return leaves the button as it was.
        this.mDoneEditingContainer.setEnabled(true);
        this.mDoneEditingContainer.setAlpha(1f);
    }

    @Override
    public void disableActionButtonsForExpressPack() {
        // Lowering the alpha to 0.5 greys out the Done button while it is disabled. The enable
        // path restores the alpha to 1.
        this.mDoneEditingContainer.setEnabled(false);
        this.mDoneEditingContainer.setAlpha(0.5f);
    }

    @Override
    public void disableAddpackageButtonForExpressPack() {
    }

    @Override
    public void enableAddpackageButtonForExpressPack() {
    }

}
