/*
 * Turns GenericPickerItem objects into rows with an optional tinted icon, a label in the item's
 * color and a divider line. ItemPickerBottomSheetFragmentWithListener calls getView once per
 * position to build its rows.
 */
package com.intuit.coreui.uicomponents.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.intuit.coreui.R;
import com.intuit.coreui.datamodel.GenericPickerItem;

import java.util.ArrayList;

public class MultiItemListAdapter extends ArrayAdapter<GenericPickerItem> {

    /**
     * Created once from the constructor's context and reused to inflate every row.
     */
    private LayoutInflater layoutInflater;

    public MultiItemListAdapter(Context context, ArrayList<GenericPickerItem> data) {
        super(context, 0, data);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The count is read here so the divider rule below can find the last row.
        int count = getCount();
        GenericPickerItem item = getItem(position);
        ViewHolder viewHolder;
        // A new row stores its child views in a ViewHolder held as the view's tag. A recycled row
        // takes that holder back, so it must have been inflated by this adapter.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_generic_picker, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MultiItemListAdapter.ViewHolder) convertView.getTag();
        }

        // -1 marks an item without an icon. The else branch clears the drawable so a recycled row
        // cannot show an earlier item's icon.
        if (item.getItemDrawable() != -1){
            viewHolder.ivIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), item.getItemDrawable()));
            viewHolder.ivIcon.setImageTintList(ColorStateList.valueOf(item.getItemColor()));
            viewHolder.ivIcon.setVisibility(View.VISIBLE);
        }else{
            viewHolder.ivIcon.setImageDrawable(null);
            viewHolder.ivIcon.setVisibility(View.GONE);
        }

        viewHolder.tvItem.setText(item.getItem());
        viewHolder.tvItem.setTextColor(item.getItemColor());
        viewHolder.ivIcon.setContentDescription(item.getItem());

        // Only the last row hides its divider. With 3 items, positions 0 and 1 show it and
        // position 2 hides it. INVISIBLE, unlike GONE, keeps the divider's space.
        if (position == count - 1){
            viewHolder.divider.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tvItem;
        ImageView ivIcon;
        View divider;

        public ViewHolder(View v) {
            tvItem = v.findViewById(R.id.tvItem);
            ivIcon = v.findViewById(R.id.ivIcon);
            divider = v.findViewById(R.id.divider);
        }
    }

}
