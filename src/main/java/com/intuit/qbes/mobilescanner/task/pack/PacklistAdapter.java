/*
 * Supplies a RecyclerView with pack tasks loaded from a TaskRepository in the four-argument
 * constructor, and lets the list be narrowed by a case-insensitive match on each task's vendor
 * name. Two lists are kept: mPackTasksOriginal holds the full load and is what every filter pass
 * reads, while mPackTasks is what the list shows and is replaced in publishResults. Filtering
 * starts in filterDatasetByUserOption, which stores a callback that fires after each result is
 * published and before the list is told to redraw. Each card is bound by a PacklistViewHolder that
 * receives the click callback given here.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;

import java.util.ArrayList;
import java.util.List;

public class PacklistAdapter extends TasklistAdapter implements Filterable {


    /**
     * Rows currently displayed; starts as the very same list object as mPackTasksOriginal and is
     * swapped for a filter result after each pass.
     */
    protected List<Task> mPackTasks;

    /**
     * Full load from the repository; every filter pass reads it, and an empty constraint restores
     * it as the shown list.
     */
    protected List<Task> mPackTasksOriginal;

    protected Callback mCallback;

    protected FilterCallback mfilterCallback;
    protected TaskRepository taskRepository = new TaskRepository();

    /**
     * Leaves both lists null, so getItemCount reports zero until they are assigned.
     */
    public PacklistAdapter() {
    }

    public PacklistAdapter(String qbesAccountId, long pickTicketid, String pickTicketName, Callback callback) {
        mPackTasks = taskRepository.getPackTasks(qbesAccountId, pickTicketid, pickTicketName);
        mPackTasksOriginal = mPackTasks;
        this.mCallback = callback;
    }
    
    @Override
    public PacklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View packListView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboard_pack,
                        parent, false);
        return new PacklistViewHolder(packListView, mCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PacklistViewHolder packListViewHolder = (PacklistViewHolder) holder;

        // Position indexes the currently shown list, so after filtering it refers to the filtered
        // rows, not the full load.
        packListViewHolder.bindTask(mPackTasks.get(position));
    }

    @Override
    public int getItemCount() {
        return mPackTasks != null ? mPackTasks.size() : 0;
    }

    @Override
    public void filterDatasetByUserOption(String filterOption, FilterCallback filterCallback) {
        mfilterCallback = filterCallback;
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, so the callback and redraw happen on the UI thread.
        getFilter().filter(filterOption);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Task> filteredResults = null;
                // An empty constraint hands back the original list object itself rather than a
                // copy.
                if (constraint.length() == 0) {
                    filteredResults = mPackTasksOriginal;
                } else {
                    filteredResults = getFilteredResults(constraint.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mPackTasks = (List<Task>) results.values;
                if (mfilterCallback != null) {
                    mfilterCallback.afterDataIsFiltered();
                }
                // Called after the callback, so the callback runs before the list redraws with the
                // new rows.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Walks the full list in order and keeps tasks whose lower-cased vendor name contains the
     * lower-cased constraint; for example "acme" keeps "ACME Supply" and drops "Beta Co", and no
     * match yields an empty list.
     */
    protected List getFilteredResults(String constraint) {
        List<Task> results = new ArrayList<>();
        int length = mPackTasksOriginal.size();
        int i = 0;
        while (i < length) {
            Task item = mPackTasksOriginal.get(i);
            if (item.getVendorName().toLowerCase().contains(constraint))
                results.add(mPackTasksOriginal.get(i));
            i++;
        }
        return results;
    }
}
