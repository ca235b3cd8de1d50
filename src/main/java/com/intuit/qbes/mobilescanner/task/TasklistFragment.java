package com.intuit.qbes.mobilescanner.task;

/**
 * Implemented by task list fragments that can refresh their UI.
 */
public interface TasklistFragment {

    /**
     * Called from TasklistViewPagerAdapter.getItemPosition whenever the pager's data set is marked
     * changed.
     */
    void updateUI();
}
