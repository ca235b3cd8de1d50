/*
 * Shows the containers already packed for one task in a RecyclerView. onCreate reads the task from
 * the arguments, onCreateView binds and sets up the list, and onStart reloads the containers from
 * ContainerRepository, so changes made on another screen appear on return. The host activity must
 * implement Callback, because onAttach casts the context to it. The adapter hands that callback to
 * every row for edit and delete, and onDestroyView releases the view bindings.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.intuit.qbes.mobilescanner.BaseFragment;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.logging.APMLogLevel;
import com.intuit.qbes.mobilescanner.logging.APMLogger;
import com.intuit.qbes.mobilescanner.model.Container;
import com.intuit.qbes.mobilescanner.model.Task;
import com.intuit.qbes.mobilescanner.repository.ContainerRepository;

import java.util.ArrayList;

public class ContainerListFragment extends BaseFragment {

    @BindView(R.id.containerlist_recyclerview)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.detailpacklist_package_label)
    protected TextView mPackageLabel;

    private Task mTask;
    private ContainerListAdapter mAdapter;
    private ContainerRepository repository = new ContainerRepository();
    private Callback       activityCallback;
    private Unbinder mUnbinder;

    /**
     * The task travels as a Parcelable under the key "Task", which onCreate reads back.
     */
    public static ContainerListFragment newInstance(Task task) {
        Bundle args = new Bundle();
        args.putParcelable("Task", task);
        ContainerListFragment fragment = new ContainerListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_containerlist, container, false);
        // The Unbinder is kept so that onDestroyView can clear the bound views.
        mUnbinder = ButterKnife.bind(this, view);
        if (mRecyclerView != null) {
            // The list does not take part in nested scrolling with a scrolling parent, and it uses
            // a vertical linear layout.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);
        }
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            // Unbinding sets both bound views to null, and a second unbind would throw, so the
            // reference is dropped afterwards.
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            mTask = getArguments().getParcelable("Task");
        } else {
            // Without arguments mTask stays null, and refreshUI then returns at once.
            APMLogger.getInstance().logMessage(APMLogLevel.ERROR, "getArguments() is NULL ", null);
        }
    }
    @Override
    public void onStart() {
        // Reloading on every start keeps the list in step with containers created, edited or
        // deleted elsewhere.
        refreshUI();
        super.onStart();
    }
    /**
     * Menu items are not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback fails here with ClassCastException.
        activityCallback = (Callback) context;
    }

    public void refreshUI() {
        //Check if there are Containers
        if (mTask == null) {
            return;
        }
        // Containers are looked up by task id each time this runs.
        ArrayList<Container> containers = repository.getContainers(mTask.getId());
        // No containers hides the package label and clears the list.
        if (containers == null || containers.size() == 0) {
            // With no containers the package label is hidden and any previous adapter is detached,
            // so stale rows disappear.
            mPackageLabel.setVisibility(View.GONE);
            mAdapter = null;
            mRecyclerView.setAdapter(null);
            return;
        }
        mPackageLabel.setVisibility(View.VISIBLE);
        // The sales order number comes from the first entry of getItemCountForSalesOrder, so that
        // list must not be empty.
        mAdapter = new ContainerListAdapter(containers, mTask.getItemCountForSalesOrder().get(0).getSalesOrderNumber(), activityCallback);
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Implemented by the host activity; the row actions pass the container they show to these
     * methods.
     */
    public interface Callback {

        void onClickOfEditContainer(Container container);

        void onClickOfDeleteContainer(Container container);
    }

}
