/*
 * Connects CyclecountViewHolder's four annotated fields to views in the card layout and clears
 * them again on unbind. The constructor looks up each id in the source view with
 * findRequiredViewAsType, which fails if the id is absent or of another type, and passes the field
 * name for the error message. unbind may be called only once; a second call throws
 * IllegalStateException because the target has already been cleared.
 */
package com.intuit.qbes.mobilescanner.task.cyclecount;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.R;

public class CyclecountViewHolder_ViewBinding implements Unbinder {
  private CyclecountViewHolder target;

  @UiThread
  public CyclecountViewHolder_ViewBinding(CyclecountViewHolder target, View source) {
    this.target = target;

    target.mCyclecountName = Utils.findRequiredViewAsType(source, R.id.cyclecount_name, "field 'mCyclecountName'", TextView.class);
    target.mCyclecountItems = Utils.findRequiredViewAsType(source, R.id.cyclecount_number_of_items, "field 'mCyclecountItems'", TextView.class);
    target.mCyclecountNoteIcon = Utils.findRequiredViewAsType(source, R.id.cyclecount_notes_icon, "field 'mCyclecountNoteIcon'", ImageView.class);
    target.mCyclecountNoteText = Utils.findRequiredViewAsType(source, R.id.cyclecount_note_text, "field 'mCyclecountNoteText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CyclecountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind fails at the null check above.
    this.target = null;

    target.mCyclecountName = null;
    target.mCyclecountItems = null;
    target.mCyclecountNoteIcon = null;
    target.mCyclecountNoteText = null;
  }
}
