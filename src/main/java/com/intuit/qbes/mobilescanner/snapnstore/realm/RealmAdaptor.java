/*
 * RecyclerView adapter that lists companies, showing the first entry of each company's name list,
 * and reports taps as a view plus row position to a listener. setOnItemClickListener must be
 * called before rows can be tapped, since each row's click handler calls the stored listener
 * directly. Every position gets its own view type and its position as item id.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.qbes.mobilescanner.R;

import java.util.List;

public class RealmAdaptor extends RecyclerView.Adapter<RealmAdaptor.RealmViewHolder> {
    private RealmSelectionActivity mCompanyList;
    private Context context;
    protected List<CompanyList> companyList;
    private OnCompanyNameClickListener listener;
    private LayoutInflater layoutInflater;

    public RealmAdaptor(Context context, List<CompanyList> realmSelectionList) {
        this.companyList = realmSelectionList;
        this.context = context;
    }

    public class RealmViewHolder extends RecyclerView.ViewHolder {
        CardView mLayout;
        TextView mCompanyNametextView;
        OnCompanyNameClickListener onCompanyNameClickListener;

        public RealmViewHolder(View itemView) {
            super(itemView);
            mCompanyNametextView = itemView.findViewById(R.id.companyNameList);
            mLayout = itemView.findViewById(R.id.selectRealm);
            InstrumentationCallbacks.setOnClickListenerCalled(itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                    // position is pending, and that value is passed to the listener as is.
                    int position = getAdapterPosition();
                    listener.onCompanyFileNameClick(v, position);
                }
            });
        }

    }

    public interface OnCompanyNameClickListener {
        void onCompanyFileNameClick(View v, int position);
    }

    public void setOnItemClickListener(OnCompanyNameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RealmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_switchrealm, parent, false);

        return new RealmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RealmViewHolder holder, int position) {
        TextView tv = holder.mCompanyNametextView;
        // Only element 0 of the name list is shown; when the list or the name is null the TextView
        // keeps its layout text.
        if (companyList != null && companyList.get(position).getCompanyName() != null) {
            tv.setText(String.valueOf(companyList.get(position).getCompanyName().get(0)));
        }
    }

    @Override
    public int getItemCount() {
        // Reads companyList directly, so the list given to the constructor must be non-null once
        // the adapter is attached.
        return companyList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after an insert or removal the same company can get a different
        // id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never reused between positions; rows
        // 0 and 5, for example, each get a separately created holder.
        return position;
    }
}
