/*
 * Connects SnapFragment's three view fields to views found by id in a source view, and clears them
 * again on unbind. The lookups are optional, so a missing view leaves its field null.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class SnapFragment_ViewBinding implements Unbinder {
  private SnapFragment target;

  @UiThread
  public SnapFragment_ViewBinding(SnapFragment target, View source) {
    this.target = target;

    // The quoted field name is used in the error message if the view found has the wrong type.
    target.nSnapnSend = Utils.findOptionalViewAsType(source, R.id.receiptSnapTitle, "field 'nSnapnSend'", TextView.class);
    target.mSnapHistory = Utils.findOptionalViewAsType(source, R.id.btn_snapHistory, "field 'mSnapHistory'", Button.class);
    target.snapReceipt = Utils.findOptionalViewAsType(source, R.id.btn_snapCapture, "field 'snapReceipt'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SnapFragment target = this.target;
    // A second unbind throws, because the first cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nSnapnSend = null;
    target.mSnapHistory = null;
    target.snapReceipt = null;
  }
}
