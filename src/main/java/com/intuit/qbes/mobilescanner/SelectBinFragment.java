/*
 * Shows the bins of one site in a searchable list, lets the user pick one, and reports the pick to
 * the host through Callback. The site id and the preselected bin id come from the arguments, or
 * from saved state after recreation. onStart loads the bins from DatabaseHandler and attaches a
 * BinAdapter. Edits in the search box filter the adapter. The search key also filters, and if
 * nothing matches it swaps the list for a "no result" message until the next edit. A row tap moves
 * the check mark and records the choice, and the home or choose menu item passes that choice to
 * onBinSelected.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.coreui.utils.DividerItemDecoration;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.model.Bin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectBinFragment extends Fragment implements TextWatcher , View.OnClickListener{

    /**
     * Each key is used both as an argument key and as a saved-state key, and SELECTED_BIN +
     * ".name" is derived from SELECTED_BIN.
     */
    public static String SITE_ID = "com.intuit.qbes.mobilescanner.siteid";
    public static String SELECTED_BIN = "com.intuit.qbes.mobilescanner.SelectBinFragment.selectedbin";

    private DatabaseHandler db = null;
    private Long mSiteId = -1L;
    private List<Bin> mBins;

    private RecyclerView mRecyclerView;
    private BinAdapter mAdapter;

    private EditText mSearchEditTextView;
    private ImageView mClearSearchView;

    private Callback mCallback;

    /**
     * Starts at -1 until set from the arguments or saved state. bindBinName compares it with each
     * Bin.getExtId() to decide which row shows the check mark.
     */
    private long mSelectedBinId = -1;
    private String mSelectedBinName = "";
    /**
     * Holds the check view of the row marked last. It is shared by all holders so that a tap on
     * another row can hide the previous mark.
     */
    private ImageView mSelectedCheckedView = null;
    /**
     * Set when the no-match message replaces the list, and cleared by the next text change, which
     * restores the list.
     */
    private boolean mNoBinFoundInSearch = false;

    private Typeface mLightFont;

    private TextView mNoBinList;

    public interface Callback
    {
        void onBinSelected(long binId, String binName);
    }

    //Stores SiteId and SelectedBinId in the Arguments
    public static SelectBinFragment newInstance(long siteId, long binId){
        // onCreateView reads both values back from this bundle when there is no saved state.
        Bundle bundle = new Bundle();
        bundle.putLong(SITE_ID, siteId);
        bundle.putLong(SELECTED_BIN, binId);

        SelectBinFragment binFragment = new SelectBinFragment();
        binFragment.setArguments(bundle);
        return binFragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_selectbin, container, false);
        mSearchEditTextView = (EditText) view.findViewById(R.id.search_item);
        mSearchEditTextView.addTextChangedListener(this);
        // Saved state takes priority over the arguments so that a choice made before recreation
        // survives. The name exists only in saved state, so on a first start it stays "".
        if(savedInstanceState != null){
            mSiteId = savedInstanceState.getLong(SITE_ID);
            mSelectedBinId = savedInstanceState.getLong(SELECTED_BIN);
            mSelectedBinName = savedInstanceState.getString(SELECTED_BIN + ".name", "");
        }
        else{
            mSiteId = getArguments().getLong(SITE_ID);
            mSelectedBinId = getArguments().getLong(SELECTED_BIN);
        }
        if(view != null){
            setUpRecycleView(view);
        }

        mLightFont = FontManager.getLightFont(getContext());
        // Sets the activity title and restyles the toolbar title with the light font each time the
        // view is created.
        getActivity().setTitle(R.string.chooseanotherbin);
        Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);
        mSearchEditTextView.setTypeface(mLightFont);
        mClearSearchView = (ImageView) view.findViewById(R.id.cancel_search);
        mNoBinList = (TextView) view.findViewById(R.id.no_matchFound);
        editorListenerForSearchView();
        // The clear icon is handled by onClick, which matches its id and empties the search box.
        InstrumentationCallbacks.setOnClickListenerCalled(mClearSearchView, this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context does not implement Callback.
        mCallback = (Callback)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.cancel_search){
           clearSearchText();
        }
    }

    private void clearSearchText(){
        if(mSearchEditTextView != null){
            // Setting "" fires onTextChanged, which hides the clear icon and filters with an empty
            // query, restoring the full list.
            mSearchEditTextView.setText("");
        }
    }

    /**
     * Creates the handler lazily, once, and reuses it on later onStart calls.
     */
    private boolean initialize(){
        if(db == null){
            db = new DatabaseHandler(getContext());
        }
        return (db != null);
    }

    @Override
    public void onStart() {
        super.onStart();

        if(!initialize())
            return;

        // The bins are reloaded on every start. If the result is null or empty, mAdapter keeps its
        // previous value, which is null on the first start, so no adapter is attached and the
        // search callbacks skip filtering.
        mBins = db.getAllBinsAgainstSite(mSiteId);

        if(mBins != null && mBins.size() > 0)
            mAdapter = new BinAdapter(mBins);

        if(mAdapter != null && mRecyclerView != null)
            mRecyclerView.setAdapter(mAdapter);
    }

    public void setUpRecycleView(View view){
        if(view == null){
            // The method is public, so it rejects a null view explicitly instead of failing inside
            // findViewById.
            throw  new IllegalArgumentException("View is null");
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_bins_rv);
        if(mRecyclerView != null){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setHasFixedSize(true);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(dividerItemDecoration);
        }
    }

    private void editorListenerForSearchView(){
        mSearchEditTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is consumed. Returning false for other actions leaves
                // them to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(mAdapter != null){
                        // Unlike plain typing, this filter run reports completion, so an empty
                        // result can switch the screen to the no-match message.
                        mAdapter.handleEnterCommandForSearch(textView != null ? textView.getText().toString():"");
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        // Hides the keyboard after a search so that the message or results are not
                        // covered.
                        imm.hideSoftInputFromWindow(mSearchEditTextView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_choose_bin, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(outState == null)
            return;

        outState.putLong(SITE_ID, mSiteId);
        outState.putLong(SELECTED_BIN, mSelectedBinId);
        // The name uses a key derived from SELECTED_BIN because the arguments never carry a name.
        outState.putString(SELECTED_BIN + ".name", mSelectedBinName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the toolbar home arrow and the choose item end the selection the same way.
        if (item.getItemId() == android.R.id.home ||
                item.getItemId() == R.id.action_choose) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not an Activity override. It only hands the current id and name to the host, and if no row
     * was tapped the name is the initial "".
     */
    public void onBackPressed() {
        if(mCallback != null){
            mCallback.onBinSelected(mSelectedBinId, mSelectedBinName);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(editable != null && mAdapter != null)
            mAdapter.filterDatasetByUserOption(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Any edit after a no-match result first brings the list back, then filters with the new
        // text.
        if(mNoBinFoundInSearch){
            showBinDetail();
            mNoBinFoundInSearch = false;
        }
        if(charSequence == null || mAdapter == null)
            return;

        String itemString = charSequence.toString();
        // Visibility changes only when the text moves between empty and non-empty, so the clear
        // icon is shown exactly while there is text to clear.
        if(!TextUtils.isEmpty(itemString) && mClearSearchView.getVisibility() == View.GONE){
            mClearSearchView.setVisibility(View.VISIBLE);
        }
        else if(TextUtils.isEmpty(itemString) && mClearSearchView.getVisibility() == View.VISIBLE){
            mClearSearchView.setVisibility(View.GONE);
        }
        mAdapter.filterDatasetByUserOption(charSequence.toString());
    }

    public void showNullStateForBinNotFound(String filter){
        mNoBinFoundInSearch = true;

        if(mRecyclerView != null){
            mRecyclerView.setVisibility(View.INVISIBLE);
        }

        if(mNoBinList != null){

            // For filter "a1" the text is the no_result_found string followed by " 'a1'." which
            // quotes the search the user entered.
            String nullString = String.format("%s%s%s%s", getContext().getString(R.string.no_result_found), " '",filter, "'.");
            mNoBinList.setText(nullString);
            mNoBinList.setVisibility(View.VISIBLE);
            mNoBinList.setTypeface(mLightFont);
        }
    }

    private void showBinDetail(){
        if(mRecyclerView != null){
            mRecyclerView.setVisibility(View.VISIBLE);
        }

        if(mNoBinList != null){
            mNoBinList.setVisibility(View.GONE);
        }

    }

    //RecyclerView Adapter
    private class BinAdapter extends RecyclerView.Adapter<BinAdapter.BinViewHolder> implements Filterable{
        /**
         * originalBinList keeps the full list loaded in onStart, and mBinList is what the rows
         * show. Both refer to the same list until a filter run replaces mBinList.
         */
        private List<Bin> mBinList = Collections.emptyList();
        private List<Bin> originalBinList = Collections.emptyList();

        public BinAdapter(List<Bin> binList){
            originalBinList = binList;
            mBinList = binList;
        }
        @Override
        public BinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.list_bins, parent, false);
            return  new BinViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BinViewHolder holder, int position) {
            if(holder == null)
                return;

            // Binding is skipped when the current list is empty, matching getItemCount, which
            // reports 0 for a null list.
            if(mBinList != null && mBinList.size() > 0)
                holder.bindBinName(mBinList.get(position));
        }

        @Override
        public int getItemCount() {
            return ((mBinList != null) ? mBinList.size() : 0);
        }

        public void filterDatasetByUserOption(String filterBy){
            getFilter().filter(filterBy);
        }

        /**
         * The listener runs after publishResults, so mBinList is already the newly filtered list
         * when it is checked.
         */
        public void handleEnterCommandForSearch(final String filterBy){
            getFilter().filter(filterBy, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if(mBinList == null || mBinList.size() == 0){
                        showNullStateForBinNotFound(filterBy);
                    }
                }
            });
        }


        @Override
        public Filter getFilter() {
            // A new Filter is built on every call. An empty query yields originalBinList itself,
            // and any other query is lowercased for a case-insensitive match.
            return  new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    List<Bin> searchFilterList = charSequence.length() == 0 ?originalBinList : getFilteredResults(charSequence.toString().toLowerCase());
                    FilterResults results = new FilterResults();
                    results.values = searchFilterList;
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replacing mBinList and notifying redraws all rows. onClick state is kept in
                    // fragment fields, so it survives the redraw.
                    mBinList = (List<Bin>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Returns a new list in the original order with every bin whose lowercased name contains
         * the lowercased query. For example, "a-1" matches "Shelf A-12" but not "A 1".
         */
        protected List<Bin> getFilteredResults(String fString){
            List<Bin> searchList = new ArrayList<>();

            for(Bin bin : originalBinList){
                String binName = bin.getName().toLowerCase();
                if(binName.contains(fString))
                    searchList.add(bin);
            }
            return searchList;
        }

        public class BinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView mBinName;
            private ImageView  mCheck;
            private Bin mBinHolder;
            public BinViewHolder(View itemView) {
                super(itemView);
                mBinName = (TextView) itemView.findViewById(R.id.binName);
                mCheck = (ImageView) itemView.findViewById(R.id.choose_image);
                // Only the name text is made clickable, and the click is handled by this holder's
                // onClick.
                InstrumentationCallbacks.setOnClickListenerCalled(mBinName, this);
            }

            public void bindBinName(Bin bin){
                mBinHolder = bin;
                mBinName.setText(mBinHolder.getName());

                Typeface lightfontBin = FontManager.getLightFont(getContext());
                mBinName.setTypeface(lightfontBin);

                // The check shows on the row whose external id equals mSelectedBinId, and that
                // row's check view is remembered so a later tap can clear it.
                if(mBinHolder.getExtId() == mSelectedBinId &&
                        mCheck != null){
                    mSelectedCheckedView = mCheck;
                    mCheck.setVisibility(View.VISIBLE);
                }
                else{
                    // Recycled holders may still show a mark from an earlier bin, so every other
                    // row hides it explicitly.
                    mCheck.setVisibility(View.GONE);
                }


            }

            @Override
            public void onClick(View view) {
                // Hides the previous mark before showing this one, so at most one check stays
                // visible among the rows bound at the time.
                if(mSelectedCheckedView != null){
                    mSelectedCheckedView.setVisibility(View.GONE);
                }

                mCheck.setVisibility(View.VISIBLE);
                mSelectedCheckedView = mCheck;
                // Only the fragment fields change here. The host hears of the choice only when
                // onBackPressed runs.
                mSelectedBinName = mBinHolder.getName();
                mSelectedBinId = mBinHolder.getExtId();

            }
        }

    }
}
