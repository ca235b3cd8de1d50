/*
 * Draws a divider drawable between RecyclerView items: under each visible child in a vertical
 * list, or to its right in a horizontal one. getItemOffsets reserves the divider's intrinsic
 * thickness after every item, and onDraw paints into that gap. It skips adapter positions in
 * skipIndices and, when enabled, the last adapter position. An extra divider can also be drawn at
 * the leading edge of position 0. The drawable comes from the theme's listDivider attribute unless
 * setDivider replaces it.
 */
package com.intuit.coreui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    /**
     * Single theme attribute, so index 0 of the styled attributes in the constructor refers to it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    private int mOrientation;
    /**
     * Adapter positions that get no trailing divider; the set is empty unless the three-argument
     * constructor supplies one.
     */
    private Set<Integer> skipIndices;
    private boolean hideLastItemDivider;
    private boolean showFirstItemDivider;

    /**
     * Default divider will be used
     *
     * @param context Context
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        skipIndices = new HashSet<>();
        styledAttributes.recycle();
        setOrientation(orientation);
    }

    /**
     * No divider is drawn after the items at the given adapter positions.
     */
    public DividerItemDecoration(Context context, int orientation, Set<Integer> skipIndices) {
        this(context, orientation);
        // The given set is kept, not copied, so later changes made by the caller take effect.
        this.skipIndices = skipIndices;
    }

    /**
     * Custom divider will be used
     */
    public void setDivider(Context context, @DrawableRes int mDivider) {
        // The new drawable's intrinsic size sets the gap in getItemOffsets, so the spacing changes
        // at the next layout.
        this.mDivider = context.getResources().getDrawable(mDivider);
    }

    /**
     * @param orientation DividerItemDecoration.VERTICAL_LIST or DividerItemDecoration.HORIZONTAL_LIST
     */
    public void setOrientation(int orientation) {
        // Only the two LinearLayoutManager constants are accepted; any other value throws and
        // leaves the current orientation unchanged.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    /**
     * Both flags can only be turned on; no method clears them.
     */
    public void hideLastItemDivider() {
        hideLastItemDivider = true;
    }

    public void showFirstItemDivider() {
        showFirstItemDivider = true;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent) {
        // A vertical list stacks items, so its dividers are horizontal bars; a horizontal list
        // gets vertical bars.
        if (mOrientation == VERTICAL_LIST) {
            drawHorizontalSeperator(c, parent);
        } else {
            drawVerticalSeperator(c, parent);
        }

    }

    private void drawHorizontalSeperator(@NonNull Canvas c, @NonNull RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // No adapter position equals this sentinel, so nothing is hidden when the flag is off or
        // the list has no adapter.
        int hiddenIndex = Integer.MIN_VALUE;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            if (hideLastItemDivider) {
                // With zero items this hides -1, the same value RecyclerView gives children that
                // have no adapter position, so those children are skipped as well.
                hiddenIndex = itemCount - 1;
            }
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (!skipIndices.contains(childPosition) && childPosition != hiddenIndex) {
                // The bar starts just past the child's bottom margin and is as tall as the
                // drawable, spanning the padded width; for example, bottom 200, margin 8 and
                // height 2 give 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            // Checked separately from the trailing divider, so item 0 can get both. This one runs
            // downward from its top plus top margin, and getItemOffsets reserves no space for it.
            if (showFirstItemDivider && childPosition == 0) {
                final int top = child.getTop() + params.topMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    private void drawVerticalSeperator(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        int hiddenIndex = Integer.MIN_VALUE;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            if (hideLastItemDivider) {
                hiddenIndex = itemCount - 1;
            }
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical-list case on the x axis: the bar begins after the right margin,
            // is as wide as the drawable and spans the padded height.
            if (!skipIndices.contains(childPosition) && childPosition != hiddenIndex) {
                final int left = child.getRight() + params.rightMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (showFirstItemDivider && childPosition == 0) {
                final int left = child.getLeft() + params.leftMargin;
                final int right = left + mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // Every position gets the same gap, including skipped and last items, so those keep
            // the space even where no divider is drawn.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
