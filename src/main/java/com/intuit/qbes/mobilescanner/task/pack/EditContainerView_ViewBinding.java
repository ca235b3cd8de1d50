/*
 * Adds the Done button binding on top of the parent fragment's view bindings. unbind clears the
 * button and then the parent's fields.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class EditContainerView_ViewBinding extends DetailPacklistFragment_ViewBinding {
  private EditContainerView target;

  @UiThread
  public EditContainerView_ViewBinding(EditContainerView target, View source) {
    // The parent binds the shared fragment views first. The Done button is looked up afterwards.
    super(target, source);

    this.target = target;

    target.mDoneEditingContainer = Utils.findRequiredViewAsType(source, R.id.done_editing_container, "field 'mDoneEditingContainer'", Button.class);
  }

  @Override
  public void unbind() {
    EditContainerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDoneEditingContainer = null;

    // The subclass field is cleared before the parent unbinds.
    super.unbind();
  }
}
