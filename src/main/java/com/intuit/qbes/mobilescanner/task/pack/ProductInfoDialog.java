/*
 * Shows a modal dialog where the packed quantity of one line item is changed with plus and minus
 * buttons, by typing, or by scanning the item's barcode, and then written back into the LineItem.
 * show must run first: it builds the dialog, binds the views, records the starting quantity, fills
 * the fields, attaches listeners and registers with the scanner device. While the typed quantity
 * exceeds the quantity to pack, quantityExceededWarningShown blocks Add, increments, scans and
 * dismiss. Add applies only the change from the starting quantity to the item's picked count, plus
 * container counts for container items, then reports through Callbacks; scanning a different
 * barcode saves first and passes that barcode on.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.Builder.ProductInfoActivityBuilder;
import com.intuit.qbes.mobilescanner.Filter.DecimalDigitsInputFilter;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.barcode.BarcodeScannerDevice;
import com.intuit.qbes.mobilescanner.barcode.DeviceManager;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;

public class ProductInfoDialog implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, BarcodeScannerDevice.ScanDataReceiver, DialogInterface.OnKeyListener {

    public static final String TASK_TYPE = "com.intuit.qbes.mobilescanner.taskType";

    @BindView(R.id.item_Name)
    protected TextView mItemName;

    @BindView(R.id.to_be_packed)
    protected TextView mQtyToPack;

    @BindView(R.id.qty_packed_value)
    protected EditText mQtyPacked;

    @BindView(R.id.qty_packed_error)
    protected Button mQtyPackedError;

    @BindView(R.id.uom)
    protected TextView mUOM;

    @BindView(R.id.packProductInfoAddButton)
    protected Button buttonAddtoPack;

    @BindView(R.id.packProductInfoCancelButton)
    protected Button buttonCancel;

    @BindView(R.id.increase)
    protected View mIncrement;

    @BindView(R.id.decrease)
    protected View mDecrement;
    private View view;

    private Dialog productInfoDialog;

    private ProductInfoActivityBuilder productInfoActivityBuilder;

    /**
     * True while the entered quantity is above the quantity to pack; it tracks whether the error
     * button is showing.
     */
    private boolean quantityExceededWarningShown = false;

    /**
     * Characters collected from hardware key events until Enter arrives; see onKey.
     */
    String mBarcode = "";

    private Callbacks mCallback;
    private LineItem mlineItem;
    private DeviceManager mDeviceManager;
    private Context context;
    /**
     * Starting packed quantity; addButtonClicked subtracts it from the final entry so that only
     * the change is applied. Example: opened at 3 and saved at 5, the picked count rises by 2.
     */
    private double initialQuantity;


    /**
     * Only stores the item and the builder; no views or dialog exist until show is called.
     */
    public ProductInfoDialog(ProductInfoActivityBuilder productInfoActivityBuilder, Callbacks callback) {
        mCallback = callback;
        mlineItem = productInfoActivityBuilder.getLineItem();
        this.productInfoActivityBuilder = productInfoActivityBuilder;
    }

    /**
     * Returns null until show has been called.
     */
    public Dialog getProductInfoDialog() {
        return productInfoDialog;
    }

    public void show(Context customContext) {
        context = customContext;
        productInfoDialog = new Dialog(context);
        productInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog; it closes only through the
        // buttons, a scan, or dismiss().
        productInfoDialog.setCancelable(false);
        view = View.inflate(customContext, R.layout.custom_dialog_qty_packed, null);
        productInfoDialog.setContentView(view);
        ButterKnife.bind(this, view);


        // For container items this is the amount already in this container plus the selected
        // amount, the same sum getQuantityPacked displays.
        if (mlineItem instanceof ContainerLineItem) {
            initialQuantity = Utilities.add(((ContainerLineItem) mlineItem).getQuantityInThisContainer(), mlineItem.getActualQuantitySelected());
        } else {
            initialQuantity = mlineItem.getActualQuantitySelected();
        }
        // The listeners are attached after the fields are filled, so the initial setText calls do
        // not reach the text watcher.
        fillUIControls();
        removeFocusFromAnyEditableFieldOnPageLoad();
        setListeners();
        registerForScan();
        // When the dialog opens because of a scan, that scanned unit is counted at once with one
        // increment.
        if (productInfoActivityBuilder.isScanned()) {
            incrementQuanity();
        }

        //show the pack dialog
        productInfoDialog.show();

    }


    /**
     * Returns false and leaves the dialog open while the warning shows; otherwise it saves through
     * addButtonClicked and closes. It also returns true when show was never called.
     */
    public boolean dismiss() {

        if (quantityExceededWarningShown)
            return false;

        if (productInfoDialog != null) {
            addButtonClicked();
            productInfoDialog.dismiss();
        }

        return true;
    }

    public void setListeners() {
        // The key listener receives hardware key input, which onKey collects into a barcode.
        productInfoDialog.setOnKeyListener(this);
        if (mIncrement != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(mIncrement, this);
        }
        if (mDecrement != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(mDecrement, this);
        }
        if (mQtyPacked != null) {
            mQtyPacked.addTextChangedListener(this);
            mQtyPacked.setOnEditorActionListener(this);
            // Tapping the field selects its whole text; see onClick.
            InstrumentationCallbacks.setOnClickListenerCalled(mQtyPacked, this);
            mQtyPacked.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(11, 4)});

        }


        InstrumentationCallbacks.setOnClickListenerCalled(buttonCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButtonClicked();
            }
        });

        InstrumentationCallbacks.setOnClickListenerCalled(buttonAddtoPack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addButtonClicked();
            }
        });


    }

    @Override
    public void onClick(View view) {
        // One handler serves the plus, minus and quantity views, told apart by view id.
        int id = view.getId();
        switch (id) {
            case R.id.increase:
                incrementQuanity();
                break;
            case R.id.decrease:
                decrementQuantity();
                break;
            case R.id.qty_packed_value:
                mQtyPacked.requestFocus();
                mQtyPacked.selectAll();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The body runs only when s has the same hash code as the field's current text.
        if (mQtyPacked.getText().hashCode() == s.hashCode()) {
            //if the text field was cleared, change it to 0
            if (s.length() == 0) {
                // setText calls this watcher again with "0", which then passes validation.
                mQtyPacked.setText("0");
            }
            try {
                // A leading '.' becomes "0." so the value parses; "0." parses as 0.0. Exceptions
                // here are reported to the APM logger, not thrown.
                if (s.charAt(0) == '.')
                    mQtyPacked.setText("0.");
            } catch (Exception ex) {
                APMLogger.getInstance().reportException(null, ex);
            }

            validateQuantityPackedAgainstQuantityToPack(mQtyPacked.getText().toString());
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Events from device id 0 or -1 and the back key go to default handling; keys from any
        // other device are treated as scanner input.
        if (event.getDeviceId() == 0 || event.getDeviceId() == -1 || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Only key-up events are counted, so each press adds one character. Example: keys 1, 2, A,
        // Enter deliver "12A" and empty the buffer.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            char pressedKey = (char) event.getUnicodeChar();
            if (Character.isLetterOrDigit(pressedKey)) {
                mBarcode += String.valueOf(pressedKey);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                scanDataReceived(mBarcode);
                mBarcode = "";
            }

        }
        // Consumes every other key from such devices, key-down included.
        return true;
    }

    @Override
    public void scanDataReceived(String barcode) {

        if (quantityExceededWarningShown)
            return;
        // Case-insensitive match against the item's barcode; the increment is posted to the main
        // looper so the view change runs on the UI thread.
        if (barcode.compareToIgnoreCase(mlineItem.getBarcode()) == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    incrementQuanity();
                }
            });
        } else {
            // The posted save runs later; when called on the main thread, dismiss and
            // differentItemScanned below run before it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    addButtonClicked();
                }
            });
            productInfoDialog.dismiss();
            mCallback.differentItemScanned(barcode);
        }
    }

    public void fillUIControls() {
        manageItemNameView();
        manageQuantity();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the editor action's default handling run.
        return false;
    }

    /**
     * Compares both texts as doubles: packed "6" against to-pack "5" shows the warning, while "5"
     * against "5" hides it.
     */
    public void validateQuantityPackedAgainstQuantityToPack(String quantityPacked) {
        if (Double.parseDouble(quantityPacked) > Double.parseDouble(mQtyToPack.getText().toString())) {
            showQuantityPackedWarning();
        } else {
            hideQuantityPackedWarning();
        }
    }

    public void showQuantityPackedWarning() {
        quantityExceededWarningShown = true;
        mQtyPackedError.setVisibility(view.VISIBLE);
    }

    public void hideQuantityPackedWarning() {
        quantityExceededWarningShown = false;
        // INVISIBLE keeps the error button's space in the layout, so the dialog does not shift.
        mQtyPackedError.setVisibility(view.INVISIBLE);
    }

    /**
     * Whole numbers drop their decimals (4.0 shows as "4"); other values go through
     * formatQuantity. Validation runs at the end because the watcher is not yet attached during
     * show.
     */
    public void manageQuantity() {
        double quantityPacked = getQuantityPacked();
        double quantityToPacked = getQuantityToPack();

        if (Utilities.noDecimal(quantityToPacked)) {
            mQtyToPack.setText(String.valueOf((long) quantityToPacked));

        } else {
            mQtyToPack.setText(String.valueOf(quantityToPacked));
        }
        if (Utilities.noDecimal(quantityPacked)) {
            //quantity picked is not decimal, remove decimal zeros
            mQtyPacked.setText(String.valueOf((long) quantityPacked));
        } else {
            //quantity picked is decimal
            mQtyPacked.setText(Utilities.formatQuantity(quantityPacked));
        }
        validateQuantityPackedAgainstQuantityToPack(mQtyPacked.getText().toString());
    }


    private void registerForScan() {
        mDeviceManager = DeviceManager.getDevice(context);
        if (mDeviceManager != null) {
            // Removes any earlier registration of this dialog before registering it again.
            mDeviceManager.unRegisterDeviceFromCallback(this);
            mDeviceManager.registerForCallback(this);
        }
    }

    /**
     * Example for a container item with 1 in this container and 2 selected: the starting quantity
     * is 3. Entering 5 gives a difference of 2, so the picked count rises by 2, this container is
     * set to 5, and a containers total of 4 becomes 4 + 5 - 1 = 8.
     */
    private void addButtonClicked() {

        if (quantityExceededWarningShown)
            return;
        productInfoDialog.dismiss();
        mDeviceManager.unRegisterDeviceFromCallback(this);
        double enteredQuantity = Double.parseDouble(String.valueOf(mQtyPacked.getText()));
        double difference = Utilities.subtract(enteredQuantity, initialQuantity);

        // An unchanged quantity leaves the item untouched and reports a cancel.
        if (Double.compare(difference, 0) != 0) {
            mlineItem.setQtyPicked(Utilities.add(mlineItem.getQtyPicked(), difference));

            if (mlineItem instanceof ContainerLineItem) {
                ContainerLineItem cli = (ContainerLineItem) mlineItem;
                double currentCntInContainer = cli.getQuantityInThisContainer();
                cli.setQuantityInThisContainer(enteredQuantity);
                mlineItem.setQtyInContainers(Utilities.subtract(Utilities.add(mlineItem.getQtyInContainers(), enteredQuantity), currentCntInContainer));
            }
            if (mCallback != null) {
                mCallback.onClickOfAdd(mlineItem);
            }
        } else {
            if (mCallback != null) {
                mCallback.onClickOfCancel();
            }
        }
    }

    private void cancelButtonClicked() {
        // Clears the warning flag and reports a cancel without changing the line item.
        quantityExceededWarningShown = false;
        productInfoDialog.dismiss();
        mDeviceManager.unRegisterDeviceFromCallback(this);
        if (mCallback != null) {
            mCallback.onClickOfCancel();
        }
    }

    /**
     * Blocked while the warning shows; decrementQuantity is not, so decrementing is how the value
     * gets back under the limit. setText then fires the watcher, which validates again.
     */
    private void incrementQuanity() {
        if (quantityExceededWarningShown)
            return;
        String incrementedQuantity = Utilities.incrementQuantity(mQtyPacked.getText().toString());
        validateQuantityPackedAgainstQuantityToPack(incrementedQuantity);
        mQtyPacked.setText(String.valueOf(incrementedQuantity));
    }

    private void decrementQuantity() {
        String decrementedQuantity = Utilities.decrementQuantity(mQtyPacked.getText().toString());
        validateQuantityPackedAgainstQuantityToPack(decrementedQuantity);
        mQtyPacked.setText(String.valueOf(decrementedQuantity));
    }

    /**
     * Non-container items show picked minus the amount already in containers; for example, 10
     * picked with 6 in containers shows 4.
     */
    private double getQuantityPacked() {
        if (mlineItem instanceof ContainerLineItem) {
            return Utilities.add(((ContainerLineItem) mlineItem).getQuantityInThisContainer(), mlineItem.getActualQuantitySelected());
        } else {
            return Utilities.subtract(mlineItem.getQtyPicked(), mlineItem.getQtyInContainers());
        }
    }

    /**
     * Mirrors getQuantityPacked with the amount to pick; for example, 10 to pick with 6 in
     * containers leaves 4 to pack.
     */
    private double getQuantityToPack() {
        if (mlineItem instanceof ContainerLineItem) {
            return Utilities.add(((ContainerLineItem) mlineItem).getQuantityInThisContainer(), mlineItem.getActualQuantityToBeSelected());
        } else {
            return Utilities.subtract(mlineItem.getQtyToPick(), mlineItem.getQtyInContainers());
        }

    }

    private void manageItemNameView() {
        if (mItemName != null) {
            mItemName.setText(mlineItem.getItemName());
        }

        // The unit field is made visible only for a non-empty unit; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(mlineItem.getUom())) {
            mUOM.setText(mlineItem.getUom());
            mUOM.setVisibility(View.VISIBLE);
        }

    }

    private void removeFocusFromAnyEditableFieldOnPageLoad() {
        if (mQtyPacked != null)
            mQtyPacked.clearFocus();
    }

    /**
     * onClickOfAdd follows a saved change, onClickOfCancel follows Cancel or a save with no
     * change, and differentItemScanned receives a non-matching barcode.
     */
    public interface Callbacks {
        public void onClickOfAdd(LineItem lineItem);

        public void onClickOfCancel();

        public void differentItemScanned(String barcode);
    }

}
