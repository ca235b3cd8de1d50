/*
 * ButterKnife binding for ContainerFragment: the constructor finds each of the seven view fields
 * by id in the given root view and assigns it, and unbind sets them all to null.
 * findRequiredViewAsType throws when a view is missing or has the wrong type, and the quoted field
 * name appears in its message.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class ContainerFragment_ViewBinding implements Unbinder {
  private ContainerFragment target;

  /**
   * Must run on the UI thread; the target must already own a view hierarchy containing all seven
   * ids.
   */
  @UiThread
  public ContainerFragment_ViewBinding(ContainerFragment target, View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.button_Done, "field 'doneButton'", Button.class);
    target.mWeightTextView = Utils.findRequiredViewAsType(source, R.id.editTextWeight, "field 'mWeightTextView'", EditText.class);
    target.mLengthTextView = Utils.findRequiredViewAsType(source, R.id.lengthNumber, "field 'mLengthTextView'", EditText.class);
    target.mWidthTextView = Utils.findRequiredViewAsType(source, R.id.widthNumber, "field 'mWidthTextView'", EditText.class);
    target.mHeightTextView = Utils.findRequiredViewAsType(source, R.id.heightNumber, "field 'mHeightTextView'", EditText.class);
    target.mNoteEdit = Utils.findRequiredViewAsType(source, R.id.notes_edittext, "field 'mNoteEdit'", EditText.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_MeasureUnits, "field 'mSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContainerFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws rather than doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.mWeightTextView = null;
    target.mLengthTextView = null;
    target.mWidthTextView = null;
    target.mHeightTextView = null;
    target.mNoteEdit = null;
    target.mSpinner = null;
  }
}
