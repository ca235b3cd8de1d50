package com.intuit.qbes.mobilescanner.CustomControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that also tells its listener when the entry already shown is chosen again (a plain
 * spinner stays silent then), so choosing the same site again reloads its tasks.
 */
public class SpinnerPlus extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener listener;

    public SpinnerPlus(Context context) {
        super(context);
    }

    public SpinnerPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyIfUnchanged(unchanged, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyIfUnchanged(unchanged, position);
    }

    private void notifyIfUnchanged(boolean unchanged, int position) {
        if (unchanged && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
