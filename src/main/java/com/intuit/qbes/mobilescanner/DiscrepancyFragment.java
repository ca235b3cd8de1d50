/*
 * Shows the line items of a task that ended with discrepancies, and lets the user continue or go
 * back. newInstance packs the task and the items into the arguments, and onCreate reads them back,
 * or reads them from saved state after recreation. It derives the task type, which chooses the
 * toolbar title, the header message, and how each row formats its quantities and status.
 * onCreateView builds the list and the buttons, and onStart attaches the adapter. Continue
 * notifies the host through Callbacks, which onAttach sets when the host implements it. Back, Up
 * and onBackPressed each pop the fragment back stack.
 */
package com.intuit.qbes.mobilescanner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.intuit.coreui.utils.DividerItemDecoration;
import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.model.LineItem;
import com.intuit.qbes.mobilescanner.model.Status;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscrepancyFragment extends Fragment implements View.OnClickListener
{
    /**
     * Key used for the task, both in the arguments and in the saved instance state.
     */
    public static final String EXTRA_PICKLIST =
            "com.intuit.qbes.mobilescanner.picklist";

    /**
     * Key for the discrepancy item list, used in the same two bundles as the task key.
     */
    public static final String EXTRA_LINEITEM_DISCREPANCY =
            "com.intuit.qbes.mobilescanner.lineitem";

    private RecyclerView mRecyclerView;
    private DiscrepancyAdapter mAdapter;
    /**
     * Replaced in onCreate by the list read from a bundle; the adapter then holds this same list
     * object.
     */
    public List<LineItem> mDiscrepancylineitems = new ArrayList<LineItem>();
    public Task mTask = null;

    private Button mContinue;
    private Button mGoBack;
    private TextView mHeader;
    /**
     * Light font for the toolbar title, loaded on first use in onCreateView and then reused.
     */
    private Typeface mLightFont = null;

    /**
     * Null while detached, or when the host does not implement Callbacks; onClick checks it before
     * use.
     */
    private Callbacks mCallbacks = null;

    /**
     * Read by the row holder as well as the fragment, so one value formats the header, the title
     * and every row. It stays null if the saved state has no task.
     */
    private TASKTYPE mTaskType;

    public interface Callbacks
    {
        void onCompleteDiscrepancyPicklist();
    }

    /**
     * Builds the fragment with the task and item list in its arguments, which onCreate reads on
     * first creation.
     */
    public static DiscrepancyFragment newInstance(Task picklist, ArrayList<LineItem> lineitems)
    {
        DiscrepancyFragment dpp = new DiscrepancyFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_PICKLIST, picklist);
        args.putParcelableArrayList(EXTRA_LINEITEM_DISCREPANCY, lineitems);
        dpp.setArguments(args);
        return dpp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // On first creation the arguments must hold a non-null task, because getTaskType is called
        // on it without a check.
        if (savedInstanceState == null)
        {
            mTask = getArguments().getParcelable(EXTRA_PICKLIST);
            mDiscrepancylineitems = getArguments().getParcelableArrayList(EXTRA_LINEITEM_DISCREPANCY);
            mTaskType = TASKTYPE.fromInt((int) mTask.getTaskType());
        }

        // After recreation mTask starts null on the new instance, so the task and items come from
        // the saved bundle. The type is derived only when a task was saved.
        if (mTask == null && savedInstanceState != null)
        {
            mTask = savedInstanceState.getParcelable(EXTRA_PICKLIST);
            mDiscrepancylineitems = savedInstanceState.getParcelableArrayList(EXTRA_LINEITEM_DISCREPANCY);
            if (mTask != null)
            {
                mTaskType = TASKTYPE.fromInt((int) mTask.getTaskType());
            }
        }

        // Needed for onOptionsItemSelected to receive the Up (home) item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_discrepancy, container, false);

        // The list gets its layout and dividers here; its adapter is attached later, in onStart.
        setUpRecycleView(v);

        mContinue = (Button) v.findViewById(R.id.discrepancy_continue);
        mGoBack = (Button) v.findViewById(R.id.discrepancy_back);
        mHeader = (TextView) v.findViewById(R.id.discrepancy_text);

        mContinue.setOnClickListener(this);
        mGoBack.setOnClickListener(this);

        // applyCustomFont uses the two buttons and the header, so it must run after the
        // findViewById calls above.
        applyCustomFont();
        // Any exception while setting the title or its font is swallowed (for example, no support
        // action bar), and the view is still returned.
        try
        {
            if(mLightFont == null) {
                mLightFont = FontManager.getLightFont(this.getContext());
            }

            // Pack, express pack and cycle count set the support action bar title; every other
            // type sets the activity title.
            if (mTaskType == TASKTYPE.PACK || mTaskType == TASKTYPE.EXPRESSPACK) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.discrepancy_title_pack));
            } else if (mTaskType == TASKTYPE.CYCLECOUNT) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.discrepancy_title_cc));
            } else {
                getActivity().setTitle(R.string.DiscrepancyFragmentTitle);
            }
            Utilities.applyFontForToolbarTitle(getActivity(), mLightFont);
        }
        catch (Exception e)
        {
            //DO NOTHING
        }

        return v;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Runs on every start, when onCreateView has already found mHeader.
        setHeaderBasedOnTaskType();

        // The adapter is made once per fragment instance and kept. setAdapter still runs each
        // start because a recreated view brings a new RecyclerView.
        if (mAdapter == null)
        {
            mAdapter = new DiscrepancyAdapter(mDiscrepancylineitems);
        }
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setHeaderBasedOnTaskType()
    {
        // Skips the update when the header view has not been found yet.
        if (mHeader == null)
            return;

        // A type other than these four leaves the header text as the layout set it.
        if (mTaskType == TASKTYPE.PICK)
        {
            mHeader.setText(getString(R.string.discrepencymessage_pick));
        } else if (mTaskType == TASKTYPE.RECEIVE)
        {
            mHeader.setText(getString(R.string.discrepencymessage_receive));
        } else if (mTaskType == TASKTYPE.PACK || mTaskType == TASKTYPE.EXPRESSPACK)
        {
            mHeader.setText(getString(R.string.discrepencymessage_pack));
        } else if (mTaskType == TASKTYPE.CYCLECOUNT)
        {
            mHeader.setText(getString(R.string.discrepencymessage_count));
        }
    }

    public void setUpRecycleView(View v)
    {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.discrepancy_picklist_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView that changes to its items do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(divider);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PICKLIST, mTask);
        // The list is copied into a new ArrayList because putParcelableArrayList takes an
        // ArrayList, while the field is typed as List.
        outState.putParcelableArrayList(EXTRA_LINEITEM_DISCREPANCY, new ArrayList<LineItem>(mDiscrepancylineitems));
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // If the host does not implement Callbacks, the cast throws. The exception is caught
            // and printed, mCallbacks stays null, and Continue then does nothing.
            mCallbacks = (Callbacks) context;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the host reference so no callback reaches a detached host.
        mCallbacks = null;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.discrepancy_continue:
                if (mCallbacks != null)
                {
                    // Continue only tells the host; the fragment does not change its own list or
                    // task.
                    mCallbacks.onCompleteDiscrepancyPicklist();
                }
                break;
            case R.id.discrepancy_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Up behaves like the Back button, and returning true marks the item as handled.
            case android.R.id.home:
                getFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Not a Fragment lifecycle override; it runs only when a caller invokes it.
     */
    public void onBackPressed()
    {
        getFragmentManager().popBackStack();
    }

    private void applyCustomFont()
    {
        // Both fonts are fetched on each call; the mLightFont cache is not used here.
        Typeface boldFont = FontManager.getBoldFont(this.getContext());
        Typeface lightFont = FontManager.getLightFont(this.getContext());

        mGoBack.setTypeface(boldFont);
        mContinue.setTypeface(boldFont);
        mHeader.setTypeface(lightFont);
    }

    /**
     * An inner class, so it reaches the fragment's fields; the rows it creates read mTaskType.
     */
    private class DiscrepancyAdapter extends RecyclerView.Adapter<DiscrepancyFragment.DiscrepancyLineItemHolder>
    {
        /**
         * The empty default is replaced by the constructor argument; a null argument would make
         * getItemCount throw.
         */
        private List<LineItem> mLineItems = Collections.emptyList();

        public DiscrepancyAdapter(List<LineItem> lineItems)
        {
            // Assignment keeps a reference to the caller's list, not a copy.
            mLineItems = lineItems;
        }

        @Override
        public void onBindViewHolder(DiscrepancyLineItemHolder holder, int position)
        {
            LineItem item = mLineItems.get(position);
            holder.bindLineItem(item);
        }

        @Override
        public DiscrepancyLineItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Passing false leaves adding the row view to RecyclerView itself.
            View view = layoutInflater.inflate(R.layout.discrepancy_list, parent, false);
            return new DiscrepancyLineItemHolder(view);
        }

        @Override
        public int getItemCount()
        {
            return mLineItems.size();
        }
    }

    /**
     * One list row. ButterKnife fills the annotated views through the ViewBinding class. Being an
     * inner class, the row formats itself by the fragment's mTaskType.
     */
    public class DiscrepancyLineItemHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.discrepancy_itemName)
        protected TextView mItemName;
        @BindView(R.id.discrepancy_quantity)
        protected TextView mQtyToPick;
        @BindView(R.id.discrepancy_bin)
        protected TextView mBin;
        @BindView(R.id.discrepancy_Image)
        protected ImageView mDiscrepancyImage;
        @BindView(R.id.discrepancy_quantitylabel)
        protected TextView mQuantityHeader;
        @BindView(R.id.discrepancy_firstline)
        protected TextView mStatusFirstLine;
        @BindView(R.id.discrepancy_secondline)
        protected TextView mStatusSecondLine;
        @BindView(R.id.discrepancy_binlabel)
        protected TextView mBinHeader;

        /**
         * Last item bound; holders are reused, so each bind overwrites it.
         */
        private LineItem mItem;
        private Status mItemStatus;

        public DiscrepancyLineItemHolder(View view)
        {
            super(view);
            // Fills every @BindView field from the row view; a missing id fails here.
            ButterKnife.bind(this, view);
        }

        public void bindLineItem(LineItem item)
        {
            mItem = item;


            // ViewHolder has no getContext, so this call resolves to the enclosing fragment's
            // context.
            Typeface light = FontManager.getLightFont(getContext());
            Typeface bold = FontManager.getBoldFont(getContext());
            mItemName.setText(item.getItemName());
            mItemName.setTypeface(bold);

            //For Cyclecount Task, we do not show Expected Quantity. Hence we hide the Expected Quantity section.
            if (mTaskType == TASKTYPE.CYCLECOUNT)
            {
                // Both quantity views stay hidden for cycle count, and only the bin is shown.
                mQuantityHeader.setVisibility(View.GONE);
                mQtyToPick.setVisibility(View.GONE);
                // The bin location must be non-null. An empty bin hides both the label and the
                // value.
                if(!mItem.getBinLocation().isEmpty()) {
                    mBinHeader.setVisibility(View.VISIBLE);
                    mBin.setText(mItem.getBinLocation());
                    mBin.setVisibility(View.VISIBLE);
                } else {
                    mBinHeader.setVisibility(View.GONE);
                    mBin.setVisibility(View.GONE);
                }
            }
            else if(mTaskType == TASKTYPE.EXPRESSPACK){
                // Express pack shows done over total. For example, qtyToPick 5.0, packed 2.0 and
                // in containers 1.5 give addQty 3.5, which shows as "3.5/5 EA" when the unit is
                // EA.
                String qTotal;
                // When noDecimal holds, the value prints through a long cast, which drops the
                // fraction, so 5.0 shows as 5 instead of Double's "5.0".
                if(Utilities.noDecimal(item.getQtyToPick()))
                {
                    qTotal = Long.toString((long)item.getQtyToPick());
                }
                else
                {
                    qTotal = Double.toString(item.getQtyToPick());
                }
                String qty;

                // The done amount is the express-packed quantity plus the quantity in containers,
                // as Utilities.add computes it.
                double addQty = Utilities.add(item.getExpressPackedQty(), item.getQtyInContainers());

                if(Utilities.noDecimal(addQty))
                {
                    qty = Long.toString((long)addQty);
                }
                else
                {
                    qty = Double.toString(addQty);
                }

                // The unit follows after a space only when one is set.
                if(!TextUtils.isEmpty(item.getUom()))
                    mQtyToPick.setText(qty + "/"+ qTotal + " " + item.getUom());
                else
                    mQtyToPick.setText(qty + "/"+ qTotal);

            }

            else
            {
                // Four cases, by which of the two quantities pass noDecimal. For example, picked
                // 2.0 of 5.0 with unit EA gives "2/5 EA", and picked 2.5 of 5.0 gives "2.5/5 EA".
                if(Utilities.noDecimal(item.getQtyToPick())){
                    if(Utilities.noDecimal(item.getQtyPicked())){
                        long total = (long)item.getQtyToPick();
                        long qtyPicked = (long)item.getQtyPicked();
                        if(!TextUtils.isEmpty(item.getUom()))
                            mQtyToPick.setText(qtyPicked + "/"+ total + " " + item.getUom());
                        else
                            mQtyToPick.setText(qtyPicked + "/"+ total);
                    }else {
                        long total = (long) item.getQtyToPick();
                        if (!TextUtils.isEmpty(item.getUom()))
                            mQtyToPick.setText(String.valueOf(item.getQtyPicked()) + "/" + total + " " + item.getUom());
                        else
                            mQtyToPick.setText(String.valueOf(item.getQtyPicked()) + "/" + total);
                    }
                }else if(Utilities.noDecimal(item.getQtyPicked())){
                    // These two branches append the unit only when one is set.
                    long qtyPicked = (long) item.getQtyPicked();
                    // Either an empty string or the unit with a leading space, so the text needs
                    // no separate unit branch.
                    String uom = TextUtils.isEmpty(item.getUom()) ? "" : " " + item.getUom();
                    mQtyToPick.setText(qtyPicked + "/" + String.valueOf(item.getQtyToPick()) + uom);
                }else {
                    String uom = TextUtils.isEmpty(item.getUom()) ? "" : " " + item.getUom();
                    // Neither value passes noDecimal, so both print in Double form, such as
                    // "2.5/4.5".
                    mQtyToPick.setText(String.valueOf(item.getQtyPicked()) + "/" + String.valueOf(item.getQtyToPick()) + uom);
                }

                mQtyToPick.setTypeface(light);
                mQuantityHeader.setTypeface(bold);

            }

            mStatusFirstLine.setTypeface(light);
            mStatusSecondLine.setTypeface(light);

            // The status is read after the quantity text and drives the icon and both status
            // lines.
            mItemStatus = mItem.getmItemStatus();

            setUIElementsVisibilty();
        }

        public void setUIElementsVisibilty()
        {
            setFirstHalfViewVisibility(mItemStatus);
            setSecondHalfViewVisibility(mItemStatus);
        }

        /**
         * The first status line is always made visible; the status picks the icon and the first
         * word.
         */
        public void setFirstHalfViewVisibility(Status itemStatus)
        {
            mStatusFirstLine.setVisibility(View.VISIBLE);

            // The three partial statuses share the partial icon. A status that no branch matches
            // leaves the image and text as they were.
            if (itemStatus == Status.PartiallyPicked || itemStatus == Status.PartiallyReceived || itemStatus == Status.PartiallyPacked)
            {
                mDiscrepancyImage.setImageResource(R.mipmap.ic_partial_pick_shape);
                mStatusFirstLine.setText(R.string.partial);
            } else if (itemStatus == Status.NotPicked)
            {
                mDiscrepancyImage.setImageResource(R.mipmap.ic_not_available_shape);
                mStatusFirstLine.setText(R.string.not);
            } else if (itemStatus == Status.SentforPick || itemStatus == Status.SentforReceive || itemStatus == Status.SentForPack || itemStatus == Status.SentForExpressPack ||
                itemStatus == Status.NotPacked || itemStatus == Status.NotReceived)
            {
                mDiscrepancyImage.setImageResource(R.mipmap.ic_not_picked_shape);
                mStatusFirstLine.setText(R.string.not);
            } else if (itemStatus == Status.Received)
            {
                mDiscrepancyImage.setImageResource(R.drawable.received_in_excess);
                mStatusFirstLine.setText(R.string.Received);
            } else if (mTaskType == TASKTYPE.CYCLECOUNT && itemStatus == Status.Open) //For Cyclecount we reuse Status.Open to indicate Status.Not counted
            {
                mDiscrepancyImage.setImageResource(R.mipmap.ic_not_picked_shape);
                mStatusFirstLine.setText(R.string.not);
            }

        }

        /**
         * The second line is always made visible and completes the phrase begun by the first line.
         */
        private void setSecondHalfViewVisibility(Status itemStatus)
        {
            mStatusSecondLine.setVisibility(View.VISIBLE);

            // NotPicked and Received are checked before the task type. Any other status needs
            // mTaskType to be non-null, since equals is called on it.
            if (itemStatus == Status.NotPicked)
                mStatusSecondLine.setText(R.string.available);
            else if (itemStatus == Status.Received)
            {
                mStatusSecondLine.setText(R.string.InExcess);
            } else if (mTaskType.equals(TASKTYPE.PICK))
                mStatusSecondLine.setText(R.string.picked);
            else if (mTaskType.equals(TASKTYPE.PACK) || mTaskType.equals(TASKTYPE.EXPRESSPACK))
                mStatusSecondLine.setText(R.string.packed);
            else if (mTaskType.equals(TASKTYPE.RECEIVE))
            {
                mStatusSecondLine.setText(R.string.Received);
            }else if(mTaskType.equals(TASKTYPE.CYCLECOUNT)){
                mStatusSecondLine.setText(R.string.counted);
            }

        }
    }
}
