/*
 * Backs a spinner with a replaceable list of strings. It inflates a new row from the given layout
 * on every request and fills in the row's text view with the light font. Collapsed views always
 * hide the check image. Drop-down rows show the image and a bold font only at selectedPosition.
 * Callers swap data with setItems and then call update to redraw.
 */
package com.intuit.qbes.mobilescanner.CustomControls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.intuit.qbes.mobilescanner.Font.FontManager;
import com.intuit.qbes.mobilescanner.R;

import java.util.List;

/**
 * A custom array adapter that shows a {@link android.widget.ImageView} next
 * to the spinner item when it's selected.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    private final Context mContext;

    /**
     * getCount and getItem read this list rather than the list held by ArrayAdapter, so replacing
     * it changes what the spinner shows.
     */
    private List<String> items;

    private final int mResource;

    private final LayoutInflater mInflater;

    private final Typeface mLightFont;

    /**
     * -1 means no position is marked, so every drop-down row keeps the image hidden.
     */
    private int selectedPosition = -1;

    public CustomArrayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, 0, objects);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        items = objects;
        mLightFont = FontManager.getLightFont(context);
    }

    /**
     * Only swaps the reference; call update afterwards so the views are rebuilt.
     */
    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    public void setSelectedPosition(int newSelectedPosition) {
        selectedPosition = newSelectedPosition;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent, true, false);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent, false, true);
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Ignores convertView and inflates a fresh view on each call. isDropDown clears compound
     * drawables, and isCompressed hides the image. For example, with selectedPosition 2, drop-down
     * row 2 shows the image in bold while row 3 hides it and keeps the light font.
     */
    private View createItemView(int position, View convertView, ViewGroup parent, boolean isDropDown, boolean isCompressed) {
        final View view = mInflater.inflate(mResource, parent, false);
        if (view == null) {
            return null;
        }

        TextView textView = view.findViewById(R.id.spinner_text);
        ImageView imageView = view.findViewById(R.id.choose_image);

        String text = items.get(position);

        // If the layout lacks either view, the row is returned without text or styling.
        if (textView != null && imageView != null) {
            textView.setText(text);
            textView.setTypeface(mLightFont);

            if (isDropDown) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (isCompressed) {
                imageView.setVisibility(View.GONE);
            } else {
                if (selectedPosition != -1 && selectedPosition == position) {
                    imageView.setVisibility(View.VISIBLE);
                    textView.setTypeface(FontManager.getBoldFont(mContext));
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }
}
