/*
 * Lists the pick tasks of the stored company file's selected user and hands a tapped task to the
 * host. The host must implement Callbacks, because onAttach casts the context. The reference is
 * dropped on detach, and taps are ignored while it is null. The list is read from the local
 * database on every resume. Rows are bound through TwoLineRowAdapter in the light font, and a
 * message shows when no task is found.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.model.CompanyFileDetails;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The pick tasks stored for the selected user; choosing one is handed to the host.
 */
public class ListPicklistFragment extends Fragment {

    public interface Callbacks {
        void onPickSelected(Task task);
    }

    private Callbacks mCallbacks;
    private Typeface mLightFont;
    private PicklistAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callbacks throws ClassCastException here, when the
        // fragment attaches.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_picklist, container, false);
        mLightFont = FontManager.getLightFont(getContext());
        mEmptyView = view.findViewById(R.id.no_picklist);
        mEmptyView.setTypeface(mLightFont);
        RecyclerView recyclerView = view.findViewById(R.id.picklist_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new PicklistAdapter();
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each return, so a completed pick is gone from the list.
        DatabaseHandler db = new DatabaseHandler(getContext());
        // With no stored company file, such as before pairing, the list is empty and no query is
        // made.
        CompanyFileDetails details = db.getDetails();
        List<Task> tasks = details == null ? new ArrayList<Task>()
                : db.allTasksWithLineitemCount(TASKTYPE.PICK.getCode(), details.getRealmID(), details.getSelectedUserId(), new LongSparseArray<String>());
        mAdapter.setItems(tasks);
        // The empty message and the rows are never shown at the same time.
        mEmptyView.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class PicklistAdapter extends TwoLineRowAdapter<Task> {
        PicklistAdapter() {
            // mLightFont is set in onCreateView before the adapter is made, so the base adapter
            // gets the loaded font.
            super(mLightFont);
        }

        @Override
        void bind(Task task, TextView name, TextView detail) {
            name.setText(task.getName());
            // A task without a site name shows an empty string, not "null", in the detail text.
            detail.setText(getString(R.string.picklist_detail_format, task.getTotalitems(),
                    task.getSiteName() == null ? "" : task.getSiteName()));
        }

        @Override
        void onRowClicked(Task task) {
            // A tap can arrive after detach, when the host is gone; it is then ignored.
            if (mCallbacks != null) {
                mCallbacks.onPickSelected(task);
            }
        }
    }
}
