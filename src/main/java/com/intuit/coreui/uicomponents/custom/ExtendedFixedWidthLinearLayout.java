package com.intuit.coreui.uicomponents.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.intuit.coreui.R;

/**
 * An "extended" LinearLayout whose width is the screen width multiplied by a stretch factor.
 */
public class ExtendedFixedWidthLinearLayout extends LinearLayout {

    private int stretch;

    public ExtendedFixedWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ExtendedFixedWidthLinearLayout, 0, 0
        );

        // Set defaults for attributes
        this.stretch = a.getInteger(R.styleable.ExtendedFixedWidthLinearLayout_stretch, 1);

        a.recycle();
    }

    /**
     * Takes effect at the next measure pass; no new layout is requested here.
     */
    public void setStretch(int stretch) {
        this.stretch = stretch;
    }

    /**
     * if stretch = 2, the view's width is twice the width of the screen.
     * the setter is used for setting a fixed width, instead of using static resource
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's width spec entirely: device screen width times stretch, e.g. 1080px
        // × 2 = 2160px.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels * stretch;
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }
}
