/*
 * Binds the views of the task list fragment's layout to its fields and releases them again. The
 * constructor looks up each view by id inside the source view and assigns the typed result to the
 * matching field of the target. unbind nulls all ten fields and drops the target, so each binding
 * is unbound at most once, after construction.
 */
package com.intuit.qbes.mobilescanner.task;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.intuit.qbes.mobilescanner.CustomControls.SpinnerPlus;
import com.intuit.qbes.mobilescanner.R;

public class TasklistFragmentImpl_ViewBinding implements Unbinder {
  private TasklistFragmentImpl target;

  @UiThread
  public TasklistFragmentImpl_ViewBinding(TasklistFragmentImpl target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_packlist_rv, "field 'mRecyclerView'", RecyclerView.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_packlist, "field 'mSearchView'", TextView.class);
    target.mClearSearchView = Utils.findRequiredViewAsType(source, R.id.clear_packlist_searchtext, "field 'mClearSearchView'", ImageView.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.searchImage, "field 'mSearchIcon'", ImageView.class);
    target.mNoPacklist = Utils.findRequiredViewAsType(source, R.id.no_tasklist, "field 'mNoPacklist'", TextView.class);
    target.mNoInventoryImageView = Utils.findRequiredViewAsType(source, R.id.no_inventory, "field 'mNoInventoryImageView'", ImageView.class);
    target.mRefreshButton = Utils.findRequiredViewAsType(source, R.id.refresh_button, "field 'mRefreshButton'", Button.class);
    target.mSuggestionView = Utils.findRequiredViewAsType(source, R.id.tap_suggestion_text, "field 'mSuggestionView'", TextView.class);
    target.mSiteSpinner = Utils.findRequiredViewAsType(source, R.id.pack_site_spinner, "field 'mSiteSpinner'", SpinnerPlus.class);
    target.mNoSearchResultView = Utils.findRequiredViewAsType(source, R.id.no_search_result, "field 'mNoSearchResultView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasklistFragmentImpl target = this.target;
    // A second unbind throws instead of passing silently, because the first call already cleared
    // the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the references lets the old view hierarchy be garbage-collected while the fragment
    // itself lives on.
    target.mRecyclerView = null;
    target.mSearchView = null;
    target.mClearSearchView = null;
    target.mSearchIcon = null;
    target.mNoPacklist = null;
    target.mNoInventoryImageView = null;
    target.mRefreshButton = null;
    target.mSuggestionView = null;
    target.mSiteSpinner = null;
    target.mNoSearchResultView = null;
  }
}
