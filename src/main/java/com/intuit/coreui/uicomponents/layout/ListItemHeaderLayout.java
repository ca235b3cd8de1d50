/*
 * Header row that inflates a layout into itself and shows a single label, taken either from the
 * constructor or from the listItemHeaderLabel styled attribute. Each constructor sets the label
 * before calling initialize, which inflates the layout, binds the text view and then writes the
 * label into it through setLabel.
 */
package com.intuit.coreui.uicomponents.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.intuit.qbes.mobilescanner.R;

public class ListItemHeaderLayout extends LinearLayout {

    @BindView(R.id.bubble_blur_notification)
    public TextView tvLabel;

    private String label;

    public ListItemHeaderLayout(Context context) {
        // Delegates with an empty label, so the header starts blank.
        this(context, "");
    }

    public ListItemHeaderLayout(Context context, String label) {
        super(context);
        this.label = label;
        initialize(context);
    }

    public ListItemHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItemHeaderLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        TypedArray a = context.obtainStyledAttributes(attrs, com.intuit.coreui.R.styleable.ListItemHeaderLayout, 0, 0);
        // Null when the attribute is absent; setLabel then shows empty text.
        label = a.getString(com.intuit.coreui.R.styleable.ListItemHeaderLayout_listItemHeaderLabel);
        // Hands the styled attribute array back for reuse, so it must not be read after this
        // point.
        a.recycle();
        initialize(context);
    }

    private void initialize(Context context){
        // Inflated into this layout, so inflate returns this layout. tvLabel is looked up on it
        // directly before the binding call.
        View root = LayoutInflater.from(context).inflate(com.intuit.coreui.R.layout.item_header, this, true);
        tvLabel = root.findViewById(com.intuit.coreui.R.id.tvLabel);
        // Binding runs after the lookup and before setLabel, which writes into tvLabel.
        ButterKnife.bind(this, root);
        setLabel(label);
    }

    public String getLabel() { return label; }

    public void setLabel(String s) {
        this.label = s;
        // A null label clears the text view instead of passing null to it.
        if (this.label != null) {
            tvLabel.setText(label);
        } else {
            tvLabel.setText("");
        }
    }
}
