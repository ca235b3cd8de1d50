/*
 * Shows a packing task's line items, tracks which quantities the user has chosen, and hands those
 * choices to a container screen; subclasses supply the line items and decide which buttons and
 * views are enabled. A newInstance factory picks the concrete subclass and stores the Task and
 * task-type code as arguments. onCreate reads them, onCreateView inflates a layout chosen by task
 * type, and onStart runs initialize to load the items, register the barcode scanner and rebuild
 * mSelectedItems. A scan or tap opens ProductInfoDialog, and its add callback records the
 * quantity, updates the item's status and saves it. For express pack, the scanner and dialog are
 * skipped and launchContainerCreationFragment first applies express-pack quantities.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.Builder.ProductInfoActivityBuilder;
import com.intuit.coreui.utils.DividerItemDecoration;
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler;
import com.intuit.qbes.mobilescanner.Errors.DeviceUnAuthorizedException;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.barcode.BarcodeScannerDevice;
import com.intuit.qbes.mobilescanner.barcode.DeviceManager;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.ContainerItem;
import com.intuit.qbes.mobilescanner.model.ContainerLineItem;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.ContainerRepository;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;
import com.intuit.qbes.mobilescanner.task.expresspack.DetailExpressPacklistItemsAdapter;
import com.intuit.qbes.mobilescanner.task.expresspack.DetailExpressPacklistItemsViewHolder;
import com.intuit.qbes.mobilescanner.task.expresspack.ViewLayoutFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class DetailPacklistFragment extends BaseFragment implements BarcodeScannerDevice.ScanDataReceiver, ProductInfoDialog.Callbacks,
    DetailPacklistViewHolder.Callback, DetailExpressPacklistItemsViewHolder.Callback,
    View.OnClickListener, DialogInterface.OnDismissListener {

  /**
   * Pack-mode list adapter; refreshUI creates it only for PACK tasks, so it stays null for other
   * task types.
   */
  protected DetailPacklistAdapter adapter;

  /**
   * Line item id to the ContainerItem that will go into the container, carrying the chosen
   * quantity; launchContainerCreationFragment copies its values to ContainerFragment.
   */
  protected HashMap<Long, ContainerItem> mSelectedItems;
  /**
   * Set true whenever addAsSelectedItem changes a selection, and reset to false when
   * findSelectedItems rebuilds the map from the stored items.
   */
  protected boolean isDirty;

  /**
   * Each view is optional because the inflated layout depends on the task type, so any of these
   * may be null after binding.
   */
  @BindView(R.id.detail_packlist_recylcerview) @Nullable protected RecyclerView mRecyclerView;
  @BindView(R.id.detailpacklist_address) @Nullable protected TextView mShippingAddress;
  @BindView(R.id.detailpacklist_address_not_available) @Nullable protected TextView mShippingAddressNotAvailable;
  @BindView(R.id.detailpacklist_address_label) @Nullable protected TextView mShippingAddressLabel;
  @BindView(R.id.horizontaldivider1) @Nullable protected View mShippingAddressDivider;
  @BindView(R.id.detailpacklist_salesorder) @Nullable protected TextView mSalesOrder;
  @BindView(R.id.detailpacklist_salesorder_label) @Nullable protected TextView mSalesOrderLabel;

  @BindView(R.id.list_expresspack_items_rv) @Nullable protected RecyclerView mExpressPackRecyclerView;
  @BindView(R.id.expresspack_itemName_label) @Nullable protected TextView mExpressPackItemNameLabel;
  @BindView(R.id.expresspack_quantity_label) @Nullable protected TextView mExpressPackQuantityLabel;

  protected DetailExpressPacklistItemsAdapter mExpressPacklistadapter;

  protected List<LineItem> mLineItems;
  protected ArrayList<LineItem> mDiscrepancyList = new ArrayList<>();
  protected Typeface mLightFont;
  protected DeviceManager mDeviceManager;
  protected ErrorAndWarningHandler mConfirmPackingDialog;
  protected TaskRepository taskRepository = new TaskRepository();
  protected ContainerRepository containerRepository = new ContainerRepository();

  /**
   * Stays null if the host context does not implement Callbacks, because the failed cast is caught
   * in onAttach.
   */
  protected Callbacks mCallbacks;

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context != null) {
      try {
        // A ClassCastException here is caught and only printed, so attaching to a host that does
        // not implement Callbacks does not crash.
        mCallbacks = (Callbacks) context;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  protected Task mTask;
  protected TASKTYPE mTaskType;

  public DetailPacklistFragment() {
    // Created here so the map already exists before findSelectedItems and addAsSelectedItem use
    // it.
    mSelectedItems = new HashMap<>();
    isDirty = false;
  }

  /**
   * Creates the item-and-container mixed view; "Task" and "TaskType" are the keys onCreate reads
   * back, with the type stored as its int code.
   */
  public static DetailPacklistFragment newInstance(TASKTYPE taskType, Task task) {
    Bundle args = new Bundle();
    args.putParcelable("Task", task);
    args.putInt("TaskType", taskType.getCode());
    DetailPacklistFragment fragment = new ItemAndContainerMixView();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Creates the container editing view; the extra "Container" argument is not read by this class.
   */
  public static DetailPacklistFragment newInstance(TASKTYPE taskType, Task task, Container container){
    Bundle args = new Bundle();
    args.putParcelable("Task", task);
    args.putInt("TaskType", taskType.getCode());
    args.putParcelable("Container", container);
    DetailPacklistFragment fragment = new EditContainerView();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    if (mTask != null) {
      getActivity().setTitle(mTask.getVendorName());
    }

    applyCustomFont();
    setHasOptionsMenu(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTask.getVendorName());
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(null);

    // The layout id depends on mTaskType, which is why the list views below are set up only when
    // the chosen layout contains them.
    View view = inflater.inflate(ViewLayoutFactory.getViewID(mTaskType), container, false);
    ButterKnife.bind(this, view);

    // Only the pack list gets divider lines; the express-pack list is configured the same way
    // apart from that.
    if (mRecyclerView != null) {
      mRecyclerView.setNestedScrollingEnabled(false);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      mRecyclerView.setHasFixedSize(true);
      DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST);
      mRecyclerView.addItemDecoration(itemDecoration);
    }

    if (mExpressPackRecyclerView != null) {
      mExpressPackRecyclerView.setNestedScrollingEnabled(false);
      mExpressPackRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      mExpressPackRecyclerView.setHasFixedSize(true);
    }

    return view;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, the error is logged and mTask and mTaskType stay null.
    if (getArguments() != null) {
      mTask = getArguments().getParcelable("Task");
      int code = getArguments().getInt("TaskType");
      mTaskType = TASKTYPE.fromInt(code);
      setHasOptionsMenu(true);
    } else {
      APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "getArguments() is NULL ", null);
    }
  }

  @Override public void onStart() {
    super.onStart();
    // If company details cannot be fetched, the user is sent to the main activity; an unauthorized
    // device is reported and device pairing is triggered. initialize still runs afterwards in
    // every case.
    try {
      if (!fetchCompanyDetails()) {
        gotoMainActivity();
      }
    } catch (DeviceUnAuthorizedException ex) {
      APMLogger.getInstance().reportException(null, ex);
      throwDevicePairing();
    }
    initialize();
  }

  /**
   * Supplied by the subclass; refreshUI stores the result in mLineItems, which barcode lookup and
   * findSelectedItems then use.
   */
  protected abstract List<LineItem> getLineItems();

  /**
   * Stops scan delivery while the fragment is not in the foreground. onResume registers again.
   */
  @Override public void onPause() {
    super.onPause();
    unRegisterFromScan();
  }

  /**
   * Re-registers for scans that onPause stopped; for express pack, registerForScan returns without
   * registering.
   */
  @Override public void onResume() {
    super.onResume();
    registerForScan();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Looks up the barcode with a probe LineItem whose id is -1, so contains and indexOf rely on
   * LineItem's equals matching on the barcode. A missing or empty item list, or no match, shows
   * the not-found error instead of the dialog.
   */
  @Override public void scanDataReceived(String barcode) {

    LineItem toFind = new LineItem(-1L, barcode);
    if (mLineItems == null || mLineItems.size() == 0 || !mLineItems.contains(toFind)) {
      showScannedItemNotFound();
      return;
    }

    LineItem item = mLineItems.get(mLineItems.indexOf(toFind));
    item.setBarcodeEntered(barcode);
    launchProductInfoDialog(
        new ProductInfoActivityBuilder().lineItem(item).isScanned(true).taskType(mTaskType)
            .build());
  }

  /**
   * A tapped item opens the same dialog as a scan, but with isScanned set to false.
   */
  @Override public void onClickOfLineItem(LineItem item) {
    launchProductInfoDialog(
        new ProductInfoActivityBuilder().lineItem(item).isScanned(false).taskType(mTaskType)
            .build());
  }

  /**
   * The quantity comes from the item's container quantity for a ContainerLineItem and from the
   * actual selected quantity otherwise. The selection is recorded, the status updated, the item
   * saved and its row refreshed. Scanning is re-registered because opening the dialog unregistered
   * it.
   */
  @Override public void onClickOfAdd(LineItem item) {
    LineItem selectedItem = item;
    double quantity = (selectedItem instanceof ContainerLineItem) ? (((ContainerLineItem) selectedItem).getQuantityInThisContainer()) : selectedItem.getActualQuantitySelected();
    addAsSelectedItem(selectedItem, quantity);
    determineItemStatus(selectedItem);
    updateItemDetailsInDB(selectedItem);

    if (mLineItems != null) {
      int itemIndex = mLineItems.indexOf(selectedItem);
      adapter.notifyItemChanged(itemIndex);
    }
    registerForScan();
  }

  /**
   * For an id already selected, a quantity of exactly 0 removes the entry and any other value
   * replaces its quantity; for example, 3 updates id 7's entry to 3. A new id always gets a fresh
   * ContainerItem, even when the quantity is 0.
   */
  protected void addAsSelectedItem(LineItem selectedItem, double quantity) {
    isDirty = true;
    if (mSelectedItems.containsKey(selectedItem.getId())) {

      if (Double.compare(quantity, 0.00) == 0){
        mSelectedItems.remove(selectedItem.getId());
      } else {
        mSelectedItems.get(selectedItem.getId()).setQuantity(quantity);
      }
    } else {
      ContainerItem containerItem =
          new ContainerItem(selectedItem.getId(), selectedItem.getTaskId(), quantity,
              selectedItem.getDocNum());
      mSelectedItems.put(selectedItem.getId(), containerItem);
    }
    enableActionButtons();
  }

  /**
   * The dialog was closed without adding, so scanning resumes after launchProductInfoDialog paused
   * it.
   */
  @Override public void onClickOfCancel() {
    registerForScan();
  }

  /**
   * A different barcode scanned inside the dialog is handled as a fresh scan.
   */
  @Override public void differentItemScanned(String barcode) {
    scanDataReceived(barcode);
  }

  protected abstract void enableActionButtons();

  protected abstract void enableUIElements();

  protected abstract void enableUIElementsExpressPack();

  /**
   * refreshUI must run first because it loads mLineItems, which findSelectedItems reads to rebuild
   * the selection.
   */
  public void initialize() {
    refreshUI();
    registerForScan();
    findSelectedItems();
    enableActionButtons();
  }

  /**
   * Returns the live map rather than a copy, so callers see and can change the fragment's
   * selection.
   */
  public HashMap getSelectedItems() {
    return mSelectedItems;
  }

  @Override public void onClick(View v) {

  }

  @Override public void onDismiss(DialogInterface dialog) {

  }

  private void applyCustomFont() {
    Typeface lightFont = FontManager.getLightFont(getContext());
    Utilities.applyFontForToolbarTitle(getActivity(), lightFont);
  }

  /**
   * Rebuilds the selection from the stored line items. A ContainerLineItem with a positive
   * quantity in this container is selected with that quantity plus its actual selected quantity,
   * for example 2 + 1 = 3. Any other item is selected only when its actual selected quantity is
   * above 0. Buttons are refreshed only when the list is non-empty.
   */
  private void findSelectedItems() {

    if (mSelectedItems == null) {
      return;
    }

    mSelectedItems.clear();
    isDirty = false;
    if (mLineItems != null && !mLineItems.isEmpty()) {
      for (int i = 0; i < mLineItems.size(); i++) {
        LineItem item = mLineItems.get(i);
        if (item instanceof ContainerLineItem && ((ContainerLineItem) item).getQuantityInThisContainer() > 0.00) {
          double qtyPacked = Utilities.add(((ContainerLineItem) item).getQuantityInThisContainer(), item.getActualQuantitySelected());
          ContainerItem containerItem =
              new ContainerItem(item.getId(), item.getTaskId(), qtyPacked, item.getDocNum());
          mSelectedItems.put(item.getId(), containerItem);
        } else if (Double.compare(item.getActualQuantitySelected(), 0.00) > 0) {
          ContainerItem containerItem =
              new ContainerItem(item.getId(), item.getTaskId(), item.getActualQuantitySelected(), item.getDocNum());
          mSelectedItems.put(item.getId(), containerItem);
        }
      }
      enableActionButtons();
    }
  }

  /**
   * Compares picked with to-pick quantities: with 5 to pick, 5 picked gives Packed, 2 gives
   * PartiallyPacked and 0 gives NotPacked. A picked quantity above the target is not equal to it,
   * so it also gives PartiallyPacked.
   */
  protected void determineItemStatus(LineItem selectedItem) {

    Double qtyPacked = selectedItem.getQtyPicked();
    Double qtyToPack = selectedItem.getQtyToPick();

    if (Double.compare(qtyPacked, qtyToPack) == 0) {
      selectedItem.setmItemStatus(Status.Packed);
    } else if (Double.compare(qtyPacked, 0.00) > 0) {
      selectedItem.setmItemStatus(Status.PartiallyPacked);
    } else {
      selectedItem.setmItemStatus(Status.NotPacked);
    }
  }

  private void showScannedItemNotFound() {
    final ErrorAndWarningHandler dialog = new ErrorAndWarningHandler();
    // Posted to the main looper so the dialog is shown on the UI thread whatever thread delivered
    // the scan.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        dialog.errorDialogue(getContext(), getString(R.string.scan_item_notfound_in_SO), null, null);
      }
    });
  }

  /**
   * PACK tasks use the plain line-item update and every other type uses the express-pack update;
   * if saving fails, the activity is finished.
   */
  private void updateItemDetailsInDB(LineItem item) {
    if (mTaskType == TASKTYPE.PACK) {
      if (!taskRepository.updateLineitem(item))
        getActivity().finish();
    } else {
      if (!taskRepository.updateLineItemForExpressPack(item))
        getActivity().finish();
    }
  }

  /**
   * Express pack never listens to the scanner. Any earlier registration is removed before the
   * device is fetched again, so the fragment is not registered twice.
   */
  protected void registerForScan() {

    if (mTaskType == TASKTYPE.EXPRESSPACK) {
      return;
    }

    unRegisterFromScan();
    mDeviceManager = DeviceManager.getDevice(getContext());
    if (mDeviceManager != null) {
      mDeviceManager.registerForCallback(this);
    }
  }

  private void unRegisterFromScan() {
    if (mDeviceManager != null) {
      mDeviceManager.unRegisterDeviceFromCallback(this);
    }
  }

  /**
   * Does nothing when mTask is null, and beyond loading the items it only acts for PACK and
   * EXPRESSPACK tasks.
   */
  private void refreshUI() {
    if (mTask != null) {
      mLineItems = getLineItems();

      if (mTaskType == TASKTYPE.PACK) {
        // The sales order number shown is that of the first entry in the task's sales-order item
        // counts.
        mSalesOrder.setText(mTask.getItemCountForSalesOrder().get(0).getSalesOrderNumber());
        if (mLineItems == null || mLineItems.isEmpty()) {
          mSalesOrder.setVisibility(View.GONE);
          mSalesOrderLabel.setVisibility(View.GONE);
        }
        adapter = new DetailPacklistAdapter(mLineItems, this);
        if (adapter != null) {
          mRecyclerView.setAdapter(adapter);
        }

        enableUIElements();
      } else if (mTaskType == TASKTYPE.EXPRESSPACK) {

        // Opening a task sent for express pack moves it to ExpressPackInProgress and saves that
        // status, so a later open skips this step.
        if (mTask.getStatus() == Status.SentForExpressPack) {
          mTask.setStatus(Status.ExpressPackInProgress);
          db.updateExpressPackTaskStatus(mTask.getId(), mTask.getStatus());
        }

        if (mLineItems == null || mLineItems.isEmpty()) {
          mExpressPackItemNameLabel.setVisibility(View.GONE);
          mExpressPackQuantityLabel.setVisibility(View.GONE);
        }
        mExpressPacklistadapter = new DetailExpressPacklistItemsAdapter(mLineItems, this);
        if (mExpressPacklistadapter != null) {
          mExpressPackRecyclerView.setAdapter(mExpressPacklistadapter);
        }

        enableUIElementsExpressPack();
      }
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar's up arrow behaves like the back button.
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Does nothing for express pack. Otherwise scanning is paused while the dialog is open, and
   * onClickOfAdd or onClickOfCancel registers it again.
   */
  private void launchProductInfoDialog(ProductInfoActivityBuilder builder) {

    if (mTaskType == TASKTYPE.EXPRESSPACK) {
      return;
    }

    unRegisterFromScan();
    final ProductInfoDialog dialog = new ProductInfoDialog(builder, this);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        dialog.show(getContext());
      }
    });
  }

  /**
   * For express pack, the express-pack quantities are applied to the selection first. The selected
   * values are copied into a list for ContainerFragment, which replaces the item list and is added
   * to the back stack so back returns here.
   */
  protected void launchContainerCreationFragment(Container container, ArrayList<LineItem> discrepancyItems) {

    if (mTaskType == TASKTYPE.EXPRESSPACK) {
      modifySelectedItems(discrepancyItems);
    }

    Collection<ContainerItem> collection = mSelectedItems.values();
    ArrayList<ContainerItem> items = new ArrayList<ContainerItem>(collection);
    ContainerFragment fragment = ContainerFragment.newInstance(items, container, discrepancyItems, mTask.getId());
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.replace(R.id.itemlist_fragment, fragment, ContainerFragment.class.getCanonicalName());
    ft.addToBackStack(null);
    ft.commit();
  }

  // Applies the express-pack quantities to the selected items and drops items that should not be packed.
  private void modifySelectedItems(ArrayList<LineItem> discrepancyItems) {
    // For selected items to be packed, the quantity becomes the express-packed quantity. Without
    // discrepancies it is added to the quantity already in containers, for example 4 + 2 = 6. With
    // discrepancies, a ContainerLineItem's quantity in this container is subtracted, for example 4
    // + 2 - 1 = 5. The express-packed quantity is then reset to the actual selected quantity and
    // the item is saved; items not to be packed leave the selection.
    for (int i = 0; i < mLineItems.size(); i++) {
      LineItem item = mLineItems.get(i);
      if (mSelectedItems.containsKey(item.getId())) {
        if (item.isShouldBePacked()) {
          mSelectedItems.get(item.getId()).setQuantity(item.getExpressPackedQty());
          if (discrepancyItems == null) {
            Double totalQtyPacked = Utilities.add(item.getQtyInContainers(), item.getExpressPackedQty());
            item.setQtyInContainers(totalQtyPacked);
          } else {
            if (item instanceof ContainerLineItem) {
              Double alreadyPackedInThisContainer = ((ContainerLineItem) item).getQuantityInThisContainer();
              Double alreadyPacked = item.getQtyInContainers();
              Double totalQtyPacked = Utilities.add(alreadyPacked, item.getExpressPackedQty());
              item.setQtyInContainers(totalQtyPacked - alreadyPackedInThisContainer);
            }
          }
          item.setExpressPackedQty(item.getActualQuantitySelected());
          updateItemDetailsInDB(item);
        } else {
          mSelectedItems.remove(item.getId());
        }
      }
    }
  }

  /**
   * The host activity implements this; onAttach obtains it by casting the context.
   */
  public interface Callbacks {
    void onTaskComplete(TASKTYPE type, Task task);
  }
}
