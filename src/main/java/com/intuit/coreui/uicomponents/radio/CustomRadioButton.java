/*
 * Radio button whose visual is a drawable read from the transitionDrawable attribute; the drawable
 * is drawn behind the button's own content and also sets the view's size. The view registers
 * itself as its own check listener. It forwards each change to any listener a caller set, then
 * runs the drawable's transition forward when checked and backward when unchecked. Drawable state
 * and visibility follow the view, and verifyDrawable accepts the drawable so its animation frames
 * redraw this view.
 */
package com.intuit.coreui.uicomponents.radio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.intuit.coreui.R;

public class CustomRadioButton extends AppCompatRadioButton implements CompoundButton.OnCheckedChangeListener {
    /**
     * Null when the attribute is missing; drawing, measuring and the transitions then skip it or
     * count it as zero size.
     */
    Drawable transitionDrawable;
    /**
     * Caller's listener, kept here because after initialization the superclass listener slot holds
     * this view.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CustomRadioButton(Context context) {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomRadioButton(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomRadioButton(context, attrs, defStyle);
    }

    private void initCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton, 0, 0);
        transitionDrawable = a.getDrawable(R.styleable.CustomRadioButton_transitionDrawable);
        a.recycle();

        if (transitionDrawable != null) {
            // Cross-fade makes the first layer fade out while the second fades in, instead of
            // drawing the second over an opaque first.
            if (transitionDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) transitionDrawable).setCrossFadeEnabled(true);
            }
            // The callback lets the drawable request redraws of this view while it animates, which
            // verifyDrawable accepts.
            transitionDrawable.setCallback(this);
            if (transitionDrawable.isStateful()) {
                transitionDrawable.setState(getDrawableState());
            }
            transitionDrawable.setVisible(getVisibility() == View.VISIBLE, false);
        }

        // Calls the superclass directly because the override below only stores the caller's
        // listener.
        super.setOnCheckedChangeListener(this);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        checkedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        final Drawable background = transitionDrawable;
        if (transitionDrawable != null) {
            // State is refreshed before drawing so the pressed or checked look matches the view.
            background.setState(getDrawableState());

            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = background.getIntrinsicHeight();

            int y = 0;

            // Any gravity other than bottom or center leaves y at 0, the top: a height of 48 with
            // a drawable 24 high gives y = 24 for bottom and y = 12 for center.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            int width = background.getIntrinsicWidth();
            // Centered horizontally whatever the gravity is.
            int x = (getWidth() - width) / 2;

            background.setBounds(x, y, x + width, y + height);
            if (Build.VERSION.SDK_INT >= 21) {
                background.setHotspotBounds(x, y, x + width, y  + height);
            }
            background.draw(canvas);
        }

        // The drawable is painted first, so the button's own content appears on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super is not called, so the size comes from the drawable and padding alone.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;
        // EXACTLY takes the given size; otherwise the size is padding plus drawable, for example 8
        // + 24 + 8 = 40, clipped to 30 under an AT_MOST limit of 30 and used as is when
        // UNSPECIFIED.
        if (specMode != MeasureSpec.EXACTLY) {
            // Calculate the drawable height
            int drawableHeight = transitionDrawable != null ? transitionDrawable.getIntrinsicHeight() : 0;
            result = getPaddingTop() + drawableHeight + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int result = specSize;
        if (specMode != MeasureSpec.EXACTLY) {
            // Calculate the drawable width
            int drawableWidth = transitionDrawable != null ? transitionDrawable.getIntrinsicWidth() : 0;
            result = getPaddingLeft() + drawableWidth + getPaddingRight();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (transitionDrawable != null) {
            int[] myDrawableState = getDrawableState();
            transitionDrawable.setState(myDrawableState);
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return super.verifyDrawable(who) || who == transitionDrawable;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {

        // The caller is notified before the transition starts.
        if(checkedChangeListener != null){
            checkedChangeListener.onCheckedChanged(compoundButton, selected);
        }

        if (selected) {
            // Each transition runs for 300 milliseconds; a drawable that is not a
            // TransitionDrawable stays static.
            if (transitionDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) transitionDrawable).startTransition(300);
            }
        } else {
            if (transitionDrawable instanceof TransitionDrawable) {
                ((TransitionDrawable) transitionDrawable).reverseTransition(300);
            }
        }
    }
}
