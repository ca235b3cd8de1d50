/*
 * Shows one express-pack line item and keeps it in step with edits to its packed quantity.
 * bindLineitem fills the row, sets the item's should-be-packed flag and status, and saves the item
 * through TaskRepository. From then on, each edit of the quantity field runs afterTextChanged. It
 * rewrites the item's express-packed quantity, toggles and enables the checkbox, shows or hides
 * the over-quantity warning, re-derives the status and saves again. The Callback lets the host
 * screen enable or disable its add-package and action buttons as rows change.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;

public class DetailExpressPacklistItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TextWatcher{
    @BindView(R.id.item_select)
    protected CheckBox mSelectItem;

    @BindView(R.id.expressPackedQty)
    protected EditText mQtyExpressPacked;

    @BindView(R.id.pack_itemName)
    protected TextView mItemName;

    @BindView(R.id.pickeditemQty)
    protected TextView mQtyOrdered;

    @BindView(R.id.expresspackUoM)
    protected TextView mExpressPackUoM;

    @BindView(R.id.qty_Expresspacked_error)
    protected Button mQtyPackedError;

    private LineItem mLineitem;

    private TaskRepository taskRepository = new TaskRepository();

    private double initialQuantity;

    private Task mTask;

    private Callback mCallback;

    private boolean quantityExceededWarningShown = false;

    private TASKTYPE mTaskType;

    public DetailExpressPacklistItemsViewHolder(View itemView, Callback callback) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        mTaskType = TASKTYPE.EXPRESSPACK;
        this.mCallback = callback;
        removeFocusFromAnyEditableFieldOnPageLoad();
        InstrumentationCallbacks.setOnClickListenerCalled(itemView,this);
        // The watcher is registered before any item is bound, and afterTextChanged reads
        // mLineitem, so bindLineitem must run before the field's text can change.
        mQtyExpressPacked.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {

        // Acts only when the changed Editable has the same hash code as the field's current text.
        if(mQtyExpressPacked.getText().hashCode() == s.hashCode()){
            // An emptied field is rewritten as "0", so the parse below always gets a number, and
            // the watcher then runs again for the new text.
            if (s.length() == 0) {
                mQtyExpressPacked.setText("0");
            }
            // A leading '.' becomes "0.", so ".5" is read as 0.5. Any exception from reading the
            // first character is reported to APMLogger instead of being thrown.
            try {
                if (s.charAt(0) == '.') {
                    mQtyExpressPacked.setText("0.");
                }
            } catch (Exception ex) {
                APMLogger.getInstance().reportException(null, ex);
            }

            String t = mQtyExpressPacked.getText().toString();
            double qtyExpressPacked = t.isEmpty() ? 0d : Double.parseDouble(t);
            // A quantity of zero or less unchecks and disables the checkbox, so the item cannot be
            // chosen for packing until a positive quantity is typed.
            if(qtyExpressPacked<=0){
                mSelectItem.setChecked(false);
                mLineitem.setShouldBePacked(false);
                mSelectItem.setEnabled(false);
            }else{
                mSelectItem.setChecked(true);
                mLineitem.setShouldBePacked(true);
                mSelectItem.setEnabled(true);
            }

            // For a container item, the limit is the selected quantity plus what is already in
            // this container. For example, 3 selected and 2 in the container allow up to 5. Other
            // items are limited to the selected quantity.
            Double quantityToPack = mLineitem instanceof ContainerLineItem ? Utilities.add(mLineitem.getActualQuantitySelected(),
                    ((ContainerLineItem) mLineitem).getQuantityInThisContainer()) : mLineitem.getActualQuantitySelected();

            mLineitem.setExpressPackedQty(Double.parseDouble(mQtyExpressPacked.getText().toString()));
            // The limit is passed as a string and parsed back to a double inside the check.
            validateQuantityPackedAgainstQuantityToPack(quantityToPack.toString());
            setExpressPackItemStatus(mLineitem);
            updateItemDetailsInDB(mLineitem);

            // An item left unchecked tells the host to disable its add-package button.
            if(!mLineitem.isShouldBePacked()){
                mCallback.disableAddpackageButtonForExpressPack();
            }

        }



    }
    /**
     * Status rules: NotPacked when the express-packed quantity and the quantity in containers are
     * both 0. PartiallyPacked when neither the container quantity alone nor the container quantity
     * plus the express-packed quantity equals the picked quantity, or when picked differs from
     * to-pick. Otherwise Packed. Example: picked 5, to-pick 5, in containers 2, express-packed 3
     * gives 5 and so Packed; express-packed 2 gives 4 and so PartiallyPacked.
     */
    public void setExpressPackItemStatus(LineItem lineItem) {
        if ((lineItem.getExpressPackedQty() == 0) && (Utilities.add(lineItem.getExpressPackedQty(), lineItem.getQtyInContainers()) == 0)) {
            lineItem.setmItemStatus(Status.NotPacked);
        } else if (((lineItem.getQtyInContainers() != lineItem.getQtyPicked()) && (Utilities.add(lineItem.getExpressPackedQty(), lineItem.getQtyInContainers()) != lineItem.getQtyPicked())) || (lineItem.getQtyPicked() != lineItem.getQtyToPick())) {
            lineItem.setmItemStatus(Status.PartiallyPacked);
        } else {
            lineItem.setmItemStatus(Status.Packed);
        }

    }

    public void validateQuantityPackedAgainstQuantityToPack(String quantityToPack) {
        // The warning shows only when the typed quantity is strictly greater than the limit. With
        // a limit of 5, typing 5 hides it and typing 6 shows it.
        if (Double.parseDouble(quantityToPack) < Double.parseDouble(mQtyExpressPacked.getText().toString())) {
            showQuantityPackedWarning();
        } else {
            hideQuantityPackedWarning();
        }
    }
    /**
     * Shows the error marker and asks the host to disable its action buttons.
     */
    public void showQuantityPackedWarning() {
        quantityExceededWarningShown = true;
        mQtyPackedError.setVisibility(View.VISIBLE);
        mCallback.disableActionButtonsForExpressPack();
    }

    /**
     * Hides the error marker but keeps its space in the layout (INVISIBLE), and asks the host to
     * enable its action buttons again.
     */
    public void hideQuantityPackedWarning() {
        quantityExceededWarningShown = false;
        mQtyPackedError.setVisibility(View.INVISIBLE);
        mCallback.enableActionButtonsForExpressPack();
    }

    private void removeFocusFromAnyEditableFieldOnPageLoad() {

        if (mQtyExpressPacked != null) {
            mQtyExpressPacked.clearFocus();
        }


    }

    public void bindLineitem(LineItem lineItem){
        // mLineitem must be set before populateData, because populateData's setText on the
        // quantity field fires afterTextChanged, which reads this field.
        this.mLineitem = lineItem;
        populateData();
    }

    private void populateData() {
        Double mItemQty = mLineitem.getQtyPicked();
        Double mQtyToBePacked= Double.valueOf(mLineitem.getExpressPackedQty());
        Double mQtyToPick = mLineitem.getQtyToPick();
        mItemName.setText(mLineitem.getItemName());
        mQtyOrdered.setText(String.valueOf(mQtyToPick));
        // This sets the initial checked state from the picked quantity. The setText on the
        // quantity field further down fires afterTextChanged, which sets the checkbox again from
        // that field's value.
        if(mItemQty >0){
            mLineitem.setShouldBePacked(true);
            mSelectItem.setChecked(true);
        }else{
            mLineitem.setShouldBePacked(false);
            mSelectItem.setChecked(false);
        }

        if (!TextUtils.isEmpty(mLineitem.getUom())) {
            mExpressPackUoM.setText(mLineitem.getUom());
            mExpressPackUoM.setVisibility(View.VISIBLE);
        } else {
            mExpressPackUoM.setText("");
            mExpressPackUoM.setVisibility(View.INVISIBLE);
        }
        // Registered before the quantity text is set below, so checkbox changes made by
        // afterTextChanged during binding already reach the Callback. Each bind replaces the
        // previous listener.
        mSelectItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLineitem.setShouldBePacked(isChecked);
                if(isChecked){
                    mCallback.enableAddpackageButtonForExpressPack();
                }else{
                    mCallback.disableAddpackageButtonForExpressPack();
                }
            }
        });

        // For a container item, the field shows the quantity in this container. The ordered column
        // shows that quantity plus what is still to be selected, so 2 in the container and 3 still
        // to select shows 5.
        if (mLineitem instanceof ContainerLineItem) {
            ContainerLineItem cli = (ContainerLineItem) mLineitem;
            mQtyExpressPacked.setText(Utilities.formatQuantity(cli.getQuantityInThisContainer()));

            mQtyOrdered.setText(Utilities.formatQuantity(Utilities.add(cli.getQuantityInThisContainer(), mLineitem.getActualQuantityToBeSelected())));
        } else {
            mQtyExpressPacked.setText(Utilities.formatQuantity(mLineitem.getActualQuantitySelected()));
            mQtyOrdered.setText(Utilities.formatQuantity(mLineitem.getActualQuantityToBeSelected()));
        }
        // The status is derived and saved on every bind, even when the user has made no edit.
        setExpressPackItemStatus(mLineitem);
        updateItemDetailsInDB(mLineitem);
    }

    private void updateItemDetailsInDB(LineItem lineItem) {
        if (!taskRepository.updateLineItemForExpressPack(lineItem)) {
        }
    }

    /**
     * Implemented by the host screen. The add-package button follows the checkbox and the
     * quantity, and the action buttons follow the over-quantity warning.
     */
    public interface Callback{
        public void enableAddpackageButtonForExpressPack();
        public void disableAddpackageButtonForExpressPack();
        void enableActionButtonsForExpressPack();
        void disableActionButtonsForExpressPack();

    }
}
