/*
 * Reuses PacklistAdapter for express-pack tasks. The constructor loads the list from
 * TaskRepository.getExpressPackTasks with the given search string, company ID and sort order. Each
 * row is an ExpressPacklistViewHolder built on the dashboard pack layout.
 */
package com.intuit.qbes.mobilescanner.task.expresspack;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.task.pack.PacklistAdapter;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;

public class ExpressPacklistAdapter extends PacklistAdapter{

    public ExpressPacklistAdapter(String string, long companyId, String sortOrder, TasklistAdapter.Callback explistcallback) {
        mPackTasks = taskRepository.getExpressPackTasks(string, companyId, sortOrder);
        // Both fields refer to the same list object after construction, not to a copy.
        mPackTasksOriginal = mPackTasks;
        mCallback = explistcallback;
    }
    @Override
    public ExpressPacklistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.dashboard_pack , parent, false);
        return new ExpressPacklistViewHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ExpressPacklistViewHolder)holder).bindTask(mPackTasks.get(position));
    }
}
