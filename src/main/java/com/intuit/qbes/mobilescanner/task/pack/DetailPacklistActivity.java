/*
 * Hosts a pack or express-pack task passed in the launching intent, showing a
 * DetailPacklistFragment in the itemlist_fragment container under the ItemAndContainerMixView tag.
 * Editing a container swaps in a container-specific instance under the EditContainerView tag on
 * the back stack, and deleting a container rebuilds the main view. Hardware scanner keystrokes are
 * gathered into mBarcode and delivered on Enter to whichever of those two views is visible. Task
 * completion opens PicklistCompleteActivity, and its result finishes this activity with RESULT_OK.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.intuit.qbes.mobilescanner.DiscrepancyFragment;
import com.intuit.qbes.mobilescanner.PicklistCompleteActivity;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

public class DetailPacklistActivity extends AppCompatActivity implements ContainerListFragment.Callback, DiscrepancyFragment.Callbacks, DetailPacklistFragment.Callbacks {

  public static final String PARAM_TASK = "Task";
  public static final String PARAM_TASKTYPE = "TaskType";
  public static final String PARAM_TASKID = "TaskId";
  public static final String PARAM_CONTAINER = "Container";
  public static final int REQUEST_COMPLETE_PACKLIST = 4;
  public static final int REQUEST_COMPLETE_EXPRESSPACKLIST = 5;

  /**
   * Holds the characters typed by a hardware scanner since the last Enter key, and is emptied
   * after each Enter.
   */
  String mBarcode = "";
  private Task mTask;
  private TASKTYPE mTaskType;


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_detailpack);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    mTask = getIntent().getParcelableExtra(PARAM_TASK);
    // A missing task-type extra falls back to PACK.
    mTaskType = TASKTYPE.fromInt(getIntent().getIntExtra(PARAM_TASKTYPE, TASKTYPE.PACK.getCode()));
    launchItemandContainerView(false);
  }

  private void launchItemandContainerView(boolean isFromDeleteContainer) {

    String tag = ItemAndContainerMixView.class.getCanonicalName();
    FragmentManager fm = getSupportFragmentManager();

    // An existing fragment under this tag is reused; a new one is created only when none is found.
    Fragment itemListFragment = fm.findFragmentByTag(tag);
    try {
      if (itemListFragment == null) {
        itemListFragment = DetailPacklistFragment.newInstance(mTaskType, mTask);
      }

      // After a delete, the reused or new fragment is initialised again so that it reflects the
      // container deletion.
      if (isFromDeleteContainer) {
        ItemAndContainerMixView splitview = (ItemAndContainerMixView) itemListFragment;
        splitview.initialize();
      }
    } catch (Exception e) {
      APMLogger.getInstance().reportException(null, e);
      e.printStackTrace();
    }

    FragmentTransaction transaction = fm.beginTransaction();
    transaction.replace(R.id.itemlist_fragment, itemListFragment, tag);
    transaction.commit();
  }


  @Override
  public void onClickOfEditContainer(Container container) {

    String tag = EditContainerView.class.getCanonicalName();
    FragmentManager fm = getSupportFragmentManager();

    Fragment fragment = fm.findFragmentByTag(tag);
    // Popping first drops an edit view that is already on the back stack, so repeated edits do not
    // pile up and Back returns to the main view.
    fm.popBackStack();
    try {
      fragment = DetailPacklistFragment.newInstance(mTaskType, mTask, container);
    } catch (Exception e) {
      APMLogger.getInstance().reportException(null, e);
      e.printStackTrace();
    }

    FragmentTransaction transaction = fm.beginTransaction();
    transaction.replace(R.id.itemlist_fragment, fragment, tag);
    // Adding the swap to the back stack under the same tag lets Back undo it.
    transaction.addToBackStack(tag);
    transaction.commit();

  }

  @Override
  public void onClickOfDeleteContainer(Container container) {

    launchItemandContainerView(true);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {

    /* Events from non-hardware devices and the BACK key are handled normally */
    if (event.getDeviceId() == 0 || event.getDeviceId() == -1 || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      return super.dispatchKeyEvent(event);

    /* Express pack ignores hardware scanner key events */
    if (mTaskType == TASKTYPE.EXPRESSPACK) {
      return false;
    }

    // Only key releases are counted, so each keystroke adds one character. For example, A, 1, 2
    // then Enter delivers A12.
    if (event.getAction() == KeyEvent.ACTION_UP) {

      char pressedKey = (char) event.getUnicodeChar();
      if (Character.isLetterOrDigit(pressedKey))
        mBarcode += String.valueOf(pressedKey);
      if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

        // The main view gets the barcode if it is visible; otherwise a visible edit view gets it.
        // An empty scan reaches neither.
        DetailPacklistFragment fr = ((DetailPacklistFragment) getSupportFragmentManager().findFragmentByTag(ItemAndContainerMixView.class.getCanonicalName()));
        if (fr != null && fr.isVisible() && !TextUtils.isEmpty(mBarcode)) {
          fr.scanDataReceived(mBarcode);
        } else {
          DetailPacklistFragment editFragment = (DetailPacklistFragment) getSupportFragmentManager().findFragmentByTag(EditContainerView.class.getCanonicalName());
          if (editFragment != null && editFragment.isVisible() && !TextUtils.isEmpty(mBarcode)) {
            editFragment.scanDataReceived(mBarcode);
          }
        }

        // The buffer is reset after every Enter, whether or not the code was delivered, so a stray
        // code does not prefix the next scan.
        mBarcode = "";
      }
    }
    // Scanner keys are consumed here and are not passed on to the focused view.
    return true;
  }


  @Override
  public void onTaskComplete(TASKTYPE tasktype, Task task) {

    Intent intent = new Intent(this, PicklistCompleteActivity.class);
    // The vendor name is passed under the customer-name key.
    intent.putExtra("com.intuit.qbes.mobilescanner.tasktype", tasktype.getCode());
    intent.putExtra("PARAM_CUSTOMERNAME", task.getVendorName());
    startActivityForResult(intent, REQUEST_COMPLETE_PACKLIST);
  }


  @Override
  public void onCompleteDiscrepancyPicklist() {

    String tag = ItemAndContainerMixView.class.getCanonicalName();
    FragmentManager fm = getSupportFragmentManager();
    ItemAndContainerMixView fr = (ItemAndContainerMixView) fm.findFragmentByTag(tag);
    if (fr != null) {
      // Pops everything down to and including the discrepancy entry before the main fragment
      // finishes the packlist.
      fm.popBackStack(DiscrepancyFragment.class.getCanonicalName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
      fr.completePacklistAfterDiscrepancy();
    }
  }

  @Override
  public void onBackPressed() {

    if (mTaskType == TASKTYPE.EXPRESSPACK) {
      // Express pack reports success to its caller on any back press.
      setResult(RESULT_OK);
    }
    DiscrepancyFragment fragment = (DiscrepancyFragment) getSupportFragmentManager().findFragmentByTag(DiscrepancyFragment.class.getCanonicalName());
    // A visible discrepancy view handles Back itself instead of the activity.
    if (fragment != null && fragment.isVisible()) {
      fragment.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Both completion codes close this activity with RESULT_OK, whatever result the completion
    // screen returned.
    switch (requestCode) {

      case REQUEST_COMPLETE_PACKLIST: {
        setResult(RESULT_OK);
        finish();
        break;
      }
      case REQUEST_COMPLETE_EXPRESSPACKLIST: {
        setResult(RESULT_OK);
        finish();
        break;
      }
    }
  }

}
