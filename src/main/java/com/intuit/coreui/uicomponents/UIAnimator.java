/*
 * Builds and starts 200 ms accelerating ValueAnimators that move a view horizontally by passing
 * each animated int to scrollTo. Both methods start from the view's current scrollX and return the
 * running animator, so that callers can store it and later cancel it. One method moves the view to
 * a given scroll position and can report completion. The other moves it to the width of its
 * actions.
 */
package com.intuit.coreui.uicomponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

class UIAnimator {
    private final static int standardAnimationDuration = 200;

    // Animate item to its home position
    static ValueAnimator animateItemForCentralPosition(final View view, int deltaX, @Nullable final SwipedListener transactionSwipedListener) {
        // deltaX is the absolute scroll position to end at, not an offset; 0 returns the view to
        // its home position.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getScrollX(), deltaX);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });

        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(standardAnimationDuration);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (transactionSwipedListener != null) {
                    // Android also calls onAnimationEnd after a cancel, so the listener hears
                    // about completion in both cases.
                    transactionSwipedListener.onSwipeComplete();
                }
            }
        });

        valueAnimator.start();

        return valueAnimator;
    }

    // Animate item out of the way to reveal all actions
    static ValueAnimator animateItemToUncoverRightActions(final View view, final int screenWidth, final int numActions, @DimenRes final int actionItemDimension) {
        // The target is the width of all actions. Example: 3 actions at a 72 px dimension ends at
        // scrollX 216.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getScrollX(), numActions * ((int) view.getContext().getResources().getDimension(actionItemDimension)));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());

        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancel starts a fresh animation from the current scroll toward screenWidth,
                // which is the only use of that parameter.
                UIAnimator.animateItemForCentralPosition(view, screenWidth, null);
            }
        });
        valueAnimator.setDuration(standardAnimationDuration);
        valueAnimator.start();
        return valueAnimator;
    }
}
