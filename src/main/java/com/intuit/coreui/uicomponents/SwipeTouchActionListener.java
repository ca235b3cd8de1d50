/*
 * Makes a row inside a HorizontalScrollView follow a horizontal drag and then settle either open,
 * showing a set of actions on its right, or closed. onTouch sends down, move and up/cancel events
 * to three handlers that share the start point, the drag flag, the direction flags and the open
 * state. A move scrolls the row after the finger. Once it passes the tap threshold, the move also
 * stops the parent from intercepting touches and turns off pull-to-refresh. On release the row
 * animates open or closed, or a touch with no drag counts as a tap. The running animator is kept
 * in the scroll view's tag so that the next touch can stop it.
 */
package com.intuit.coreui.uicomponents;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.DimenRes;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeTouchActionListener implements View.OnTouchListener {
    private final View.OnClickListener listItemTapCallback;

    /**
     * Number of action items to uncover; the open scroll offset is this count times the action
     * item dimension.
     */
    private int numActionsRevealed = 1;
    @DimenRes
    private int actionItemDimension = 0;

    /**
     * Distance in dp that the constructor scales by screen density to get the tap threshold in
     * pixels.
     */
    private float MIN_DISTANCE_TO_MOVE = 15;
    private float kTapThreshold = 0;
    private float kMinimumSwipeThreshold = 0;

    private boolean isDragging = false;
    private boolean isSwipingLeft = false;
    private boolean isSwipingRight = false;
    private boolean actionsAreOpen = false;

    private int initialX = 0;
    private int initialY = 0;

    private SwipeRefreshLayout swipeRefreshContainer;
    private ViewGroup viewGroup;

    /**
     * viewGroup must not be null, since its context supplies both thresholds. Example: at density
     * 2 the tap threshold is 15 × 2 = 30 px. With a 144 px action dimension the swipe threshold is
     * 144 / 3 = 48 px.
     */
    public SwipeTouchActionListener(int numActionsRevealed, SwipeRefreshLayout swipeRefreshContainer, ViewGroup viewGroup, View.OnClickListener listItemTapCallback, @DimenRes int actionItemDimension) {
        this.numActionsRevealed = numActionsRevealed;
        this.swipeRefreshContainer = swipeRefreshContainer;
        this.viewGroup = viewGroup;
        this.listItemTapCallback = listItemTapCallback;
        this.actionItemDimension = actionItemDimension;
        this.kTapThreshold = (viewGroup.getContext().getResources().getDisplayMetrics().density * MIN_DISTANCE_TO_MOVE);
        this.kMinimumSwipeThreshold = (viewGroup.getContext().getResources().getDimension(actionItemDimension) / 3);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener must be attached to a HorizontalScrollView, or this cast throws.
        HorizontalScrollView hSv = (HorizontalScrollView) v;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                handleTouchContact(event, hSv);
                v.setPressed(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // distance moved
                handleTouchDrag(event, hSv);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchRelease(event, hSv);
                v.setPressed(false);
                break;
        }

        // Every event is consumed, so this listener receives the whole gesture.
        return true;

    }

    private void handleTouchContact(final MotionEvent event, final HorizontalScrollView scrollView) {
        initialX = (int) event.getX();
        initialY = (int) event.getY();

        // The default direction keeps the current state: an open row leans left, which stays open,
        // and a closed row leans right, which stays closed. A drag that never passes the swipe
        // threshold therefore settles back where it began.
        if (actionsAreOpen) {
            isSwipingLeft = true;
            isSwipingRight = false;
        } else {
            isSwipingRight = true;
            isSwipingLeft = false;
        }

        // The animator stored at the last release is stopped and removed, so the new drag starts
        // from the current scroll position.
        ValueAnimator previousAnimator = (ValueAnimator) scrollView.getTag();

        if (previousAnimator != null) {
            previousAnimator.cancel();
            previousAnimator.end();
            scrollView.setTag(null);
        }
    }

    private void handleTouchDrag(final MotionEvent event, final HorizontalScrollView scrollView) {
        // xDelta is positive when the finger moves left of its start point.
        int xDelta = initialX - (int) event.getX();
        int yDelta = initialY - (int) event.getY();

        disableListViewScrollingIfNecessary(xDelta);

        // Once set, isDragging stays true until the touch is released, even if the finger returns
        // near its start.
        if (Math.abs(yDelta) > this.kTapThreshold
                || Math.abs(xDelta) > this.kTapThreshold) {
            this.isDragging = true;
        }

        // Direction flips only past a third of an action width; smaller moves keep the last
        // direction.
        if (xDelta > this.kMinimumSwipeThreshold) {
            this.isSwipingLeft = true;
            this.isSwipingRight = false;
        } else if (-xDelta > this.kMinimumSwipeThreshold) {
            this.isSwipingRight = true;
            this.isSwipingLeft = false;
        }

        scrollItemToDragPosition(scrollView, xDelta);
    }

    private void handleTouchRelease(final MotionEvent event, final HorizontalScrollView scrollView) {

        // The drag cases are checked first, so any drag beyond the tap threshold settles by
        // direction and is never treated as a tap.
        if (isSwipingLeft && isDragging) { // they tried to drag left, reveal the actions
            scrollView.setTag(UIAnimator.animateItemToUncoverRightActions(scrollView, scrollView.getContext().getResources().getDisplayMetrics().widthPixels, numActionsRevealed, actionItemDimension));
            actionsAreOpen = true;
        } else if (isSwipingRight && isDragging) { // they tried to drag right, un-reveal the actions
            scrollView.setTag(UIAnimator.animateItemForCentralPosition(scrollView, 0, null));
            actionsAreOpen = false;
        } else if (!isDragging && event.getAction() == MotionEvent.ACTION_UP && actionsAreOpen) { // they tapped the item which has revealed actions
            scrollView.setTag(UIAnimator.animateItemForCentralPosition(scrollView, 0, null));
            actionsAreOpen = false;
        } else if (!isDragging && event.getAction() == MotionEvent.ACTION_UP) { // they have tapped the item which is currently centered
            // The tap is passed on, and the row is snapped back to zero scroll with no animation.
            listItemTapCallback.onClick(scrollView);  // click
            scrollView.scrollTo(0, 0);
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            scrollView.setTag(UIAnimator.animateItemForCentralPosition(scrollView, 0, null));
            actionsAreOpen = false;
        }

        // Only the drag flag and the refresh container are reset here; the direction flags are set
        // again on the next down event.
        resetTouchListenerState();
    }

    private void disableListViewScrollingIfNecessary(int xDelta) {
        // If the user has dragged a long enough distance to consider this a "swipe" action then
        // we want to disable the scrolling of the list so that the list does not scroll vertically.


        if (Math.abs(xDelta) > this.kTapThreshold) {
            // This keeps ancestors of viewGroup from taking the gesture over for vertical
            // scrolling.
            this.viewGroup.requestDisallowInterceptTouchEvent(true);
            // scrolling list is disabled here, while we do this we have to disable the actual SRL
            // to swipe things to refresh
            if (swipeRefreshContainer != null) {
                swipeRefreshContainer.setEnabled(false);
            }
        }
    }

    private void scrollItemToDragPosition(final HorizontalScrollView scrollView, int xDelta) {
        if (actionsAreOpen) { // drag left by an extra action, if we're already dragging right
            // An open row already sits at count × dimension, so the drag is measured from there.
            // Example: 2 × 144 = 288, and a 50 px drag to the right (xDelta -50) scrolls to 238.
            scrollView.scrollTo(xDelta + numActionsRevealed * (int) scrollView.getContext().getResources().getDimension(actionItemDimension), 0);

        } else {
            scrollView.scrollTo(xDelta, 0);
        }
    }

    private void resetTouchListenerState() {
        this.isDragging = false;
        if (swipeRefreshContainer != null) {
            swipeRefreshContainer.setEnabled(true);
        }
    }
}
