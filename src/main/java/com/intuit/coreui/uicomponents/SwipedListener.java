/*
 * Declares callbacks for swipe, tap, long-press, rule and categorize events, and for animation
 * stop and completion.
 */
package com.intuit.coreui.uicomponents;

public interface SwipedListener {
    void onSwipedBusiness();

    void onSwipedPersonal();

    void onTapped();

    void onLongPressed();

    void onRuleTappedPersonal();

    void onRuleTappedBusiness();

    void onCategorizeForBusiness();

    void stopAnimation();

    void onSwipeComplete();
}
