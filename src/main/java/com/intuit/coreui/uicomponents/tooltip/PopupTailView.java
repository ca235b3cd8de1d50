/*
 * Draws a filled triangle spanning the view's bounds as a popup tail pointing in one of eight
 * directions. The constructor reads direction and fill colour from XML attributes and sets up the
 * paints. onMeasure turns the measured size into paths, and onDraw paints the fill path, then the
 * border path. A border path is built only for north and south tails while shadow is on; in every
 * other case it stays empty and draws nothing.
 */
package com.intuit.coreui.uicomponents.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.intuit.coreui.R;

public class PopupTailView extends View {

    /**
     * Direction codes come from the arrowDirection attribute or from setRotation, and each one
     * picks a case in onMeasure; any other value leaves both paths empty.
     */
    public static final int kRotationNorth = 0;
    public static final int kRotationEast = 1;
    public static final int kRotationSouth = 2;
    public static final int kRotationWest = 3;
    public static final int kRotationNorthWest = 4;
    public static final int kRotationNorthEast = 5;
    public static final int kRotationSouthhWest = 6;
    public static final int kRotationSouthEast = 7;
    private Paint fillPaint;
    private Path fillPath;
    private Path borderPath;
    private Paint borderPaint;
    private int rotation = kRotationNorth;
    /**
     * Used for both the border stroke and the fill's shadow; it starts as tertiaryGray and only
     * setBackgroundAndBorderForView replaces it.
     */
    private int borderColor;
    /**
     * When false, updatePaint adds no shadow and onMeasure builds no border path.
     */
    private boolean enableShadow = false;
    int backgroundColor;

    public PopupTailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopupTailView, 0, 0);
        rotation = typedArray.getInt(R.styleable.PopupTailView_arrowDirection, 0);
        backgroundColor = typedArray.getColor(R.styleable.PopupTailView_arrowColor, getResources().getColor(R.color.primaryGray));
        borderColor = ContextCompat.getColor(context, R.color.tertiaryGray);
        typedArray.recycle();

        fillPaint = new Paint();
        fillPath = new Path();
        borderPaint = new Paint();
        borderPath = new Path();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Shadow is still off at this point, so only the fill paint gets configured before the
        // first draw.
        updatePaint();
    }

    public PopupTailView(Context context) {
        this(context, null);
    }

    public PopupTailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes are floats so halving keeps fractions; for example, width 15 puts the apex at x
        // 7.5.
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // The shape depends on the measured size and the rotation at measure time. A new rotation
        // or shadow setting requests a new measure pass, which rebuilds both paths.
        fillPath.reset();
        borderPath.reset();

        // Each case traces three corners, and the fill style closes the triangle on its own.
        // Example: north in a 20 by 10 view gives (0,10), (10,0), (20,10), so the apex sits at the
        // top centre and the base runs along the bottom.
        switch (rotation) {
            case kRotationNorth:
                if (enableShadow) {
                    fillPath.moveTo(0, height);
                    fillPath.lineTo(width / 2, 0);
                    fillPath.lineTo(width, height);

                    // The border path is left open, so the stroke covers only the two slanted
                    // sides and not the base.
                    borderPath.moveTo(0, height);
                    borderPath.lineTo(width / 2, 0);
                    borderPath.lineTo(width, height);
                } else {
                    fillPath.moveTo(0, height);
                    fillPath.lineTo(width / 2, 0);
                    fillPath.lineTo(width, height);
                }
                break;

            case kRotationEast:
                fillPath.moveTo(0, 0);
                fillPath.lineTo(width, height / 2);
                fillPath.lineTo(0, height);

                break;

            case kRotationSouth:
                if (enableShadow) {
                    fillPath.moveTo(0, 0);
                    fillPath.lineTo(width / 2, height);
                    fillPath.lineTo(width, 0);

                    borderPath.moveTo(0, 0);
                    borderPath.lineTo(width / 2, height);
                    borderPath.lineTo(width, 0);
                } else {
                    fillPath.moveTo(0, 0);
                    fillPath.lineTo(width / 2, height);
                    fillPath.lineTo(width, 0);
                }
                break;

            case kRotationWest:
                fillPath.moveTo(width, height);
                fillPath.lineTo(0, height / 2);
                fillPath.lineTo(width, 0);
                break;

            // Each diagonal case fills half the bounds; north-west joins bottom-left, top-left and
            // bottom-right, so its sharp corner is at the top-left.
            case kRotationNorthWest:
                fillPath.moveTo(0, height);
                fillPath.lineTo(0, 0);
                fillPath.lineTo(width, height);
                break;

            case kRotationNorthEast:
                fillPath.moveTo(0, height);
                fillPath.lineTo(width, 0);
                fillPath.lineTo(width, height);
                break;

            case kRotationSouthhWest:
                fillPath.moveTo(0, 0);
                fillPath.lineTo(0, height);
                fillPath.lineTo(width, 0);
                break;

            case kRotationSouthEast:
                fillPath.moveTo(0, 0);
                fillPath.lineTo(width, height);
                fillPath.lineTo(width, 0);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(borderPath, borderPaint);
    }

    private void updatePaint() {
        // Resetting drops any earlier shadow layer, so turning shadow off removes it on the next
        // draw.
        fillPaint.reset();
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        if (enableShadow) {
            borderPaint.setColor(borderColor);
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(5);

            // A radius of 12 with zero offsets spreads the border colour evenly around the filled
            // triangle.
            fillPaint.setShadowLayer(12, 0, 0, borderColor);
        }
    }

    public void setBackgroundAndBorderForView(int backgroundColor, int borderColor, boolean enableShadow) {
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.enableShadow = enableShadow;
        updatePaint();
        requestLayout();
        invalidate();
    }

    /**
     * Overloads View.setRotation(float) by parameter type, so an int argument picks this method,
     * which changes the tail's direction instead of rotating the view.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        requestLayout();
        invalidate();
    }
}
