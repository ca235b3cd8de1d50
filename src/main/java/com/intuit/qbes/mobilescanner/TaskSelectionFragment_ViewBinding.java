/*
 * Wires the task-selection screen's text labels and task cards from an inflated view hierarchy
 * into fields of a TaskSelectionFragment, and clears them again. The constructor looks up each
 * view by resource ID and assigns it straight into the matching fragment field. unbind drops the
 * fragment reference and nulls every one of those fields, and can run only once per binding.
 */
package com.intuit.qbes.mobilescanner;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Each instance holds one fragment from construction until unbind; a second unbind call raises
 * IllegalStateException.
 */
public class TaskSelectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which sets it to null and so marks the binding as
   * cleared.
   */
  private TaskSelectionFragment target;

  /**
   * Must run on the main thread, as the annotation declares, because it reads views. source must
   * be the root that contains every ID below; a lookup that finds no view, or a view of the wrong
   * class, fails here rather than leaving a field null.
   */
  @UiThread
  public TaskSelectionFragment_ViewBinding(TaskSelectionFragment target, View source) {
    this.target = target;

    // The quoted string only names the target field in the error raised when the lookup fails; it
    // does not affect which view is found.
    target.mCountOfPicklists = Utils.findRequiredViewAsType(source, R.id.countOfPicklists, "field 'mCountOfPicklists'", TextView.class);
    target.mCountOfAssignedReceivelists = Utils.findRequiredViewAsType(source, R.id.countOfAssignedReceivelists, "field 'mCountOfAssignedReceivelists'", TextView.class);
    target.mCountOfUnAssignedReceivelists = Utils.findRequiredViewAsType(source, R.id.countOfUnAssignedReceivelists, "field 'mCountOfUnAssignedReceivelists'", TextView.class);
    target.mCountOfAssignedPacklists = Utils.findRequiredViewAsType(source, R.id.countOfAssignedPacklists, "field 'mCountOfAssignedPacklists'", TextView.class);
    target.mCountOfUnAssignedPacklists = Utils.findRequiredViewAsType(source, R.id.countOfUnAssignedPacklists, "field 'mCountOfUnAssignedPacklists'", TextView.class);
    // Pick gets a name and an assigned-to-me label but no unassigned label or count pair; receive,
    // cycle count, pack and express pack each get assigned and unassigned labels plus assigned and
    // unassigned counts.
    target.mPickTaskName = Utils.findRequiredViewAsType(source, R.id.pickTaskName, "field 'mPickTaskName'", TextView.class);
    target.mReceiveTaskName = Utils.findRequiredViewAsType(source, R.id.receiveTaskName, "field 'mReceiveTaskName'", TextView.class);
    target.mCycleCountTaskName = Utils.findRequiredViewAsType(source, R.id.cycleCountTaskName, "field 'mCycleCountTaskName'", TextView.class);
    target.mPackTaskName = Utils.findRequiredViewAsType(source, R.id.packTaskName, "field 'mPackTaskName'", TextView.class);
    target.mPickAssignedToMeText = Utils.findRequiredViewAsType(source, R.id.pickAssignedToMe, "field 'mPickAssignedToMeText'", TextView.class);
    target.mReceiveAssignedToMeText = Utils.findRequiredViewAsType(source, R.id.receiveAssignedToMe, "field 'mReceiveAssignedToMeText'", TextView.class);
    target.mReceiveUnAssignedText = Utils.findRequiredViewAsType(source, R.id.receiveUnAssigned, "field 'mReceiveUnAssignedText'", TextView.class);
    target.mPackAssignedToMeText = Utils.findRequiredViewAsType(source, R.id.packAssignedToMe, "field 'mPackAssignedToMeText'", TextView.class);
    target.mPackUnAssignedText = Utils.findRequiredViewAsType(source, R.id.packUnAssigned, "field 'mPackUnAssignedText'", TextView.class);
    target.mCycleCountAssignedToMeText = Utils.findRequiredViewAsType(source, R.id.cycleCountAssignedToMe, "field 'mCycleCountAssignedToMeText'", TextView.class);
    target.mCycleCountUnAssignedText = Utils.findRequiredViewAsType(source, R.id.cycleCountUnAssigned, "field 'mCycleCountUnAssignedText'", TextView.class);
    target.mCountOfAssignedCyclecount = Utils.findRequiredViewAsType(source, R.id.countOfAssignedCycleCounts, "field 'mCountOfAssignedCyclecount'", TextView.class);
    target.mCountOfUnassignedCyclecount = Utils.findRequiredViewAsType(source, R.id.countOfUnAssignedCycleCounts, "field 'mCountOfUnassignedCyclecount'", TextView.class);
    target.mExpressPackTaskName = Utils.findRequiredViewAsType(source, R.id.expressPackTaskName, "field 'mExpressPackTaskName'", TextView.class);
    target.mExpressPackAssignedToMeText = Utils.findRequiredViewAsType(source, R.id.expressPackAssignedToMe, "field 'mExpressPackAssignedToMeText'", TextView.class);
    target.mExpressPackUnAssignedText = Utils.findRequiredViewAsType(source, R.id.expressPackUnAssigned, "field 'mExpressPackUnAssignedText'", TextView.class);
    target.mCountOfAssignedExpressPacklists = Utils.findRequiredViewAsType(source, R.id.countOfAssignedExpressPacklists, "field 'mCountOfAssignedExpressPacklists'", TextView.class);
    target.mCountOfUnassignedExpressPacklists = Utils.findRequiredViewAsType(source, R.id.countOfUnAssignedExpressPacklists, "field 'mCountOfUnassignedExpressPacklists'", TextView.class);
    // The five task cards are bound as CardView, so the layout must declare these IDs as CardView
    // or a subclass of it.
    target.mPickTask = Utils.findRequiredViewAsType(source, R.id.pickTask, "field 'mPickTask'", CardView.class);
    target.mReceiveTask = Utils.findRequiredViewAsType(source, R.id.receiveTask, "field 'mReceiveTask'", CardView.class);
    target.mCycleCountTask = Utils.findRequiredViewAsType(source, R.id.cycleCountTask, "field 'mCycleCountTask'", CardView.class);
    target.mPackTask = Utils.findRequiredViewAsType(source, R.id.packTask, "field 'mPackTask'", CardView.class);
    target.mExpressPackTask = Utils.findRequiredViewAsType(source, R.id.expressPackTask, "field 'mExpressPackTask'", CardView.class);
  }

  /**
   * CallSuper obliges any overriding subclass to call this, or the fragment's fields would keep
   * pointing at views of a destroyed hierarchy.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied to a local before the field is cleared, so the nulling below can
    // still reach the fragment.
    TaskSelectionFragment target = this.target;
    // A second call finds target already null and throws, which makes unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field releases the views held through the fragment; after unbind the
    // fragment must not read any of these fields, as all of them are null.
    target.mCountOfPicklists = null;
    target.mCountOfAssignedReceivelists = null;
    target.mCountOfUnAssignedReceivelists = null;
    target.mCountOfAssignedPacklists = null;
    target.mCountOfUnAssignedPacklists = null;
    target.mPickTaskName = null;
    target.mReceiveTaskName = null;
    target.mCycleCountTaskName = null;
    target.mPackTaskName = null;
    target.mPickAssignedToMeText = null;
    target.mReceiveAssignedToMeText = null;
    target.mReceiveUnAssignedText = null;
    target.mPackAssignedToMeText = null;
    target.mPackUnAssignedText = null;
    target.mCycleCountAssignedToMeText = null;
    target.mCycleCountUnAssignedText = null;
    target.mCountOfAssignedCyclecount = null;
    target.mCountOfUnassignedCyclecount = null;
    target.mExpressPackTaskName = null;
    target.mExpressPackAssignedToMeText = null;
    target.mExpressPackUnAssignedText = null;
    target.mCountOfAssignedExpressPacklists = null;
    target.mCountOfUnassignedExpressPacklists = null;
    target.mPickTask = null;
    target.mReceiveTask = null;
    target.mCycleCountTask = null;
    target.mPackTask = null;
    target.mExpressPackTask = null;
  }
}
