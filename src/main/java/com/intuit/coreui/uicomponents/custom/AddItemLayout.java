/*
 * A LinearLayout that inflates an add-item row, an icon and a label, into itself and then applies
 * a label text and a text colour. The values come from constructor arguments or from XML
 * attributes. The XML colour falls back to the secondaryGreen resource, and the one-argument
 * constructor uses that colour with empty text. Both setters write through to the child views
 * found during inflation, so they only work after a constructor has run initAddItemLayout.
 */
package com.intuit.coreui.uicomponents.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.intuit.coreui.R;

public class AddItemLayout extends LinearLayout {

    /**
     * Kept so the values read in a constructor can be applied once the child views exist.
     */
    private String addText;
    private int color;

    ImageView imgAddItem;
    TextView tvAddLabel;

    public AddItemLayout(@NonNull Context context) {
        this(context, "", context.getResources().getColor(R.color.secondaryGreen));
    }

    public AddItemLayout(Context context, String text, @ColorInt int colorInt) {
        super(context);
        this.addText = text;
        this.color = colorInt;

        initAddItemLayout(context);
    }

    public AddItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.AddItemLayout, 0, 0
        );

        // Read attributes, with defaults
        this.color = a.getColor(R.styleable.AddItemLayout_backgroundColor, getResources().getColor(R.color.secondaryGreen));
        this.addText = a.getString(R.styleable.AddItemLayout_text);

        // The values are already copied into fields, so the TypedArray can be released before
        // inflation.
        a.recycle();

        initAddItemLayout(context);
    }

    private void initAddItemLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this layout.
        inflater.inflate(R.layout.layout_item_add, this);
        imgAddItem = findViewById(R.id.imgAddItem);
        tvAddLabel = findViewById(R.id.tvAddLabel);
        ButterKnife.bind(this);
        // The stored values are applied only now, because the setters write to views that exist
        // only after inflation.
        setText(addText);
        setColor(color);
    }

    public void setText(@NonNull String text) {
        this.addText = text;
        tvAddLabel.setText(text);
        // The label text also serves as the icon's accessibility description.
        imgAddItem.setContentDescription(text);
    }

    public void setColor(@ColorInt int colorInt) {
        this.color = colorInt;
        // Only the label's text colour changes; the icon is left as it is.
        tvAddLabel.setTextColor(colorInt);
    }

}
