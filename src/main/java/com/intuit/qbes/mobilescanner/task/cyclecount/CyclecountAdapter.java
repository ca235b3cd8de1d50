/*
 * Supplies a RecyclerView with cycle-count task cards. The constructor loads the task list once
 * from a TaskRepository for the given realm, location and state. Each card is inflated from the
 * dashboard_cyclecount layout and filled by CyclecountViewHolder. The callback given at
 * construction goes to every holder, so card taps reach the caller; the list is not reloaded
 * later.
 */
package com.intuit.qbes.mobilescanner.task.cyclecount;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.TaskRepository;
import com.intuit.qbes.mobilescanner.task.pack.TasklistAdapter;

import java.util.List;

public class CyclecountAdapter extends TasklistAdapter
{

    /**
     * Fetched once in the constructor and possibly null, which getItemCount treats as an empty
     * list.
     */
    private List<Task> mCycleCountTasks;
    private TasklistAdapter.Callback mCallback;
    private TaskRepository taskRepository;



    public CyclecountAdapter(String realmId, long locationId,
                             String state,Callback callback)
    {
        taskRepository =new TaskRepository();
        mCycleCountTasks = taskRepository.getCycleCountTasks(realmId, locationId, state);
        mCallback = callback;
    }

    @Override
    public CyclecountViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_cyclecount, parent, false);

        // Every holder shares the same callback, which its click handler uses.
        return new CyclecountViewHolder(view, mCallback);
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates CyclecountViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((CyclecountViewHolder) holder).bindTask(mCycleCountTasks.get(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list yields zero rows, so onBindViewHolder is never asked to read it.
        return mCycleCountTasks != null ? mCycleCountTasks.size() : 0;
    }

    @Override
    public void filterDatasetByUserOption(String s, FilterCallback filterCallback)
    {

    }
}
