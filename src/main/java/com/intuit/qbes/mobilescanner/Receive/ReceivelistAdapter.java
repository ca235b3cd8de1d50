/*
 * RecyclerView adapter that shows receive tasks as rows and filters them with TaskFilter. It keeps
 * two fields: the complete list, and the list currently shown. Filtering always runs TaskFilter
 * over the complete list, stores the result as the shown list and redraws the rows. A row click
 * passes its Task to AdapterCallback. When a search started with Enter finds nothing,
 * AdapterCallback is told through onShowNoResultFoundForSearch.
 */
package com.intuit.qbes.mobilescanner.Receive;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.intuit.qbes.mobilescanner.Filter.TaskFilter;
import com.intuit.qbes.mobilescanner.Filter.TaskFilterCriteria;
import com.intuit.qbes.mobilescanner.MSUtils;
import com.intuit.qbes.mobilescanner.R;
import com.intuit.qbes.mobilescanner.Utilities;
import com.intuit.qbes.mobilescanner.model.Task;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ReceivelistAdapter extends RecyclerView.Adapter<ReceivelistAdapter.ReceivelistViewHolder> implements Filterable {


	private String TAG="ReceivelistAdapter";
	/**
	 * Passed to Utilities.formatPicklistName as the limit for the name shown after the "PO# "
	 * prefix.
	 */
	private static int MAX_PICKLIST_LENGTH = 21;

	private AdapterCallback mAdapterCallback;
	private List<Task> mCompleteReceivelist = Collections.emptyList();
	private List<Task> mReceivelist;
	private Typeface mLightFont;

	/**
	 * The default criteria has a null mode and a null context. It must be replaced with a
	 * filled-in criteria before any filtering, or the switch in TaskFilter throws.
	 */
	private TaskFilterCriteria mTaskFilterCriteria = new TaskFilterCriteria();

	/**
	 * One TaskFilter is reused by every filter run. performFiltering locks on it because runs on
	 * the worker thread can overlap.
	 */
	private TaskFilter taskFilter = new TaskFilter();

	/**
	 * Constructor for ReceivelistAdapter
	 * @param receivelist Receivelist
	 * @param adapterCallback Adapter callbacks
	 * @param lightFont Light font
	 */
	public ReceivelistAdapter(List<Task> receivelist, AdapterCallback adapterCallback, Typeface lightFont) {
		super();
		mReceivelist = receivelist;
		mCompleteReceivelist = receivelist;
		// Both fields point to the caller's list, so this reverse reorders that same list in
		// place, both for the caller and as the complete list used later for filtering.
		Collections.reverse(mReceivelist);
		mAdapterCallback = adapterCallback;
		mLightFont = lightFont;
	}

	public TaskFilterCriteria getTaskFilterCriteria() {
		return mTaskFilterCriteria;
	}

	public void setTaskFilterCriteria(TaskFilterCriteria taskFilterCriteria) {
		this.mTaskFilterCriteria = taskFilterCriteria;
	}

	@Override
	public ReceivelistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.
				from(parent.getContext()).
				inflate(R.layout.user_dashboard_receive, parent, false);

		return new ReceivelistViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ReceivelistViewHolder holder, int position) {


		Task receive = mReceivelist.get(position);
		if(!TextUtils.isEmpty(String.valueOf(receive.getTotalitems()))) {
			holder.mItemsValue.setText(String.valueOf(receive.getTotalitems()));
			holder.mItemsValue.setTypeface(mLightFont);
			holder.mItemsText.setTypeface(mLightFont);
		}


		if(!TextUtils.isEmpty(receive.getName())){

			String formattedPickListName = "PO# " + Utilities.formatPicklistName(receive.getName(), MAX_PICKLIST_LENGTH);
			holder.mReceivelistName.setText(formattedPickListName);
			holder.mReceivelistName.setTypeface(mLightFont);
		} else {
			// Row views are recycled, so each branch sets the text or visibility again. Without
			// that, a row could show values left over from the task it showed before.
			holder.mReceivelistName.setText("");
		}

		if(!TextUtils.isEmpty(receive.getVendorName())){
			holder.mVendorText.setVisibility(View.VISIBLE);
			holder.mVendorName.setVisibility(View.VISIBLE);
			holder.mVendorText.setTypeface(mLightFont);
			holder.mVendorName.setText(receive.getVendorName());
			holder.mVendorName.setTypeface(mLightFont);
		}else {
			holder.mVendorText.setVisibility(View.GONE);
			holder.mVendorName.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(receive.getDeliveryDate())){
			holder.mDeliveryDateText.setVisibility(View.VISIBLE);
			holder.mDeliveryDateValue.setVisibility(View.VISIBLE);
			holder.mDeliveryDateText.setTypeface(mLightFont);

			try {
				// A date that fails to parse is shown exactly as stored, so a bad value never
				// leaves the field blank.
				Date date = MSUtils.yyyyMMddFormat.parse(receive.getDeliveryDate());
				holder.mDeliveryDateValue.setText(MSUtils.MMddyyyyFormat.format(date));
			}catch (ParseException e){
				holder.mDeliveryDateValue.setText(receive.getDeliveryDate());
			}

			holder.mDeliveryDateValue.setTypeface(mLightFont);
		}else {
			holder.mDeliveryDateText.setVisibility(View.GONE);
			holder.mDeliveryDateValue.setVisibility(View.GONE);
		}

		String Notes = receive.getNotes();
		if (!TextUtils.isEmpty(Notes)) {
			holder.mNoteText.setVisibility(View.VISIBLE);
			holder.mNotesIcon.setVisibility(View.VISIBLE);
			holder.mNoteText.setTypeface(mLightFont);
			holder.mNoteText.setText(Notes);
		} else {
			holder.mNotesIcon.setVisibility(View.GONE);
			holder.mNoteText.setVisibility(View.GONE);
		}

		// Stores the task so a later click on this row reports it.
		holder.bindPickList(receive);

	}

	@Override
	public int getItemCount() {
		// The shown list can be null after a filter run with an unsupported mode, and then no rows
		// are shown.
		return mReceivelist != null ? mReceivelist.size() : 0;
	}

	/**
	 * This method is called when user searches for receive lists using filter option.
	 *
	 * @param taskFilterCriteria
	 */
	public void filterDatasetByUserOption(TaskFilterCriteria taskFilterCriteria) {
		setTaskFilterCriteria(taskFilterCriteria);
		// The string passed to filter is not read by performFiltering. The text actually searched
		// comes from the criteria set on the line above, through setComponents.
		this.getFilter().filter(taskFilterCriteria.getSringToSearch());
	}

	/**
	 * Callback for handling search command
	 *
	 * @param sringToSearch search string
	 */
	public void handleEnterCommandForSearch(String sringToSearch, TaskFilterCriteria taskFilterCriteria) {

		// An empty search string leaves the current rows unchanged and sends no callback.
		if (TextUtils.isEmpty(sringToSearch)) {
			return;
		}

		this.mTaskFilterCriteria = taskFilterCriteria;
		final String searchText = sringToSearch;
		this.getFilter().filter(sringToSearch, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				// The listener runs after publishResults, so this check sees the new result,
				// including the null that an unsupported mode produces.
				if (mReceivelist == null || mReceivelist.size() == 0) {
					if (mAdapterCallback != null) {
						mAdapterCallback.onShowNoResultFoundForSearch(searchText);
					}
				}
			}
		});
	}


	@Override
	public Filter getFilter() {
		// android.widget.Filter calls performFiltering on a worker thread and publishResults on
		// the UI thread. A new Filter is created on each call.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Task> filteredList = null;
				if (taskFilter != null) {
					synchronized (taskFilter) {
						// Filtering always starts from the complete list, so each search replaces
						// the previous result instead of narrowing it.
						taskFilter.setComponents(mTaskFilterCriteria, mCompleteReceivelist);
						filteredList = taskFilter.filterTaskWithCriteria();
					}
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = filteredList;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				// The value may be null, or may be the complete list itself when site search has
				// no chosen site.
				mReceivelist = (List<Task>) results.values;
				notifyDataSetChanged();

			}
		};
	}

	/**
	 * Callback handling for interaction with Adapter clients
	 */
	public interface AdapterCallback {
		/**
		 * Callback when the RL item is clicked
		 * @param receive Receive List
		 */
		void onClickCallback(Task receive);
		/**
		 * Callback when searched result not found.
		 * @param searchString search string
		 */
		void onShowNoResultFoundForSearch(String searchString);
	}

	/**
	 * Holds references to one row's views and the task last bound to it. The whole row forwards
	 * clicks to AdapterCallback.
	 */
	public class ReceivelistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		protected Task mReceive;
		protected TextView mItemsValue;
		protected TextView mItemsText;
		protected TextView mReceivelistName;
		protected TextView mVendorText;
		protected TextView mVendorName;
		protected TextView mDeliveryDateText;
		protected TextView mDeliveryDateValue;
		protected TextView mNoteText;
		protected ImageView mNotesIcon;

		/**
		 * Recieve List View holder statically binds the reference from the inflated view, Do not bind the data here.
		 * @param v View
		 */
		public ReceivelistViewHolder(View v) {
			super(v);
			mItemsValue = (TextView) v.findViewById(R.id.number_of_items);
			mItemsText = (TextView) v.findViewById(R.id.item_text);
			mReceivelistName = (TextView) v.findViewById(R.id.po_name);
			mVendorText = (TextView) v.findViewById(R.id.vendor_text);
			mVendorName = (TextView) v.findViewById(R.id.vendor_name);
			mDeliveryDateText = (TextView) v.findViewById(R.id.deliverydate_text);
			mDeliveryDateValue = (TextView) v.findViewById(R.id.deliverydate_value);
			mNoteText = (TextView) v.findViewById(R.id.po_note_text);
			mNotesIcon = (ImageView) v.findViewById(R.id.notes_icon);
			v.setOnClickListener(this);
		}

		/**
		 * Callback when dynamically bound with a view to set the data.
		 * @param receive Receive List
		 */
		public void bindPickList(Task receive) {
			mReceive = receive;
		}

		@Override
		public void onClick(View v) {
			// Reports the task set by the most recent onBindViewHolder for this holder, which
			// keeps the click correct after the view is recycled.
			mAdapterCallback.onClickCallback(mReceive);
		}
	}



}
