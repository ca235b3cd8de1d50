/*
 * Base type for task-list RecyclerView adapters. Subclasses filter their data by a query and
 * report completion through FilterCallback. Callback carries card clicks and per-tab item counts
 * back to the host.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

public abstract class TasklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Callback {
        void onClickOfTaskCard(TASKTYPE taskType, Task task);

        void updateTabView(int tabIndex, int itemCount);
    }

    public interface FilterCallback {
        void afterDataIsFiltered();
    }

    public abstract void filterDatasetByUserOption(String query, FilterCallback callback);

}
