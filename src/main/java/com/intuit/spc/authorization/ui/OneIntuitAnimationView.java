package com.intuit.spc.authorization.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intuit.spc.authorization.ui.common.OneIntuitAccountLogoItem;

import java.util.Locale;

/**
 * The one-account logo bar over a sign-up or sign-in card: a plain badge for each product logo and
 * the product name under them. The first time in a process the card and the back button fade in
 * after the bar, and the {@link Listener} hears when that is over.
 */
public class OneIntuitAnimationView extends LinearLayout {
    private static final long FADE_IN_MILLIS = 500;

    /** The views the animation brings in, and who hears that it ended. */
    public interface Listener {
        View getBackButtonView();

        View getContentView();

        void onAnimationComplete();
    }

    private Listener listener;

    public OneIntuitAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the logos of [logoItems] (ordinals of {@link OneIntuitAccountLogoItem}) and
     * [appName]; unless [skipAnimation], fades the listener's views in.
     */
    public void configure(int[] logoItems, String appName, boolean skipAnimation) {
        removeAllViews();
        LinearLayout logos = new LinearLayout(getContext());
        logos.setGravity(Gravity.CENTER);
        OneIntuitAccountLogoItem[] items = OneIntuitAccountLogoItem.values();
        for (int ordinal : logoItems) {
            if (ordinal < 0 || ordinal >= items.length) {
                continue;
            }
            String word = items[ordinal].name().replace("LOGO_ITEM_", "").toLowerCase(Locale.US);
            TextView badge = new TextView(getContext());
            badge.setText(Character.toUpperCase(word.charAt(0)) + word.substring(1));
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.rgb(0x23, 0x6c, 0xff));
            badge.setPadding(16, 8, 16, 8);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 8, 8, 8);
            logos.addView(badge, params);
        }
        addView(logos);
        TextView name = new TextView(getContext());
        name.setText(appName);
        name.setGravity(Gravity.CENTER);
        addView(name);

        if (!skipAnimation && listener != null) {
            View content = listener.getContentView();
            content.setAlpha(0f);
            content.setVisibility(VISIBLE);
            listener.getBackButtonView().animate().alpha(1f).setDuration(FADE_IN_MILLIS);
            content.animate().alpha(1f).setDuration(FADE_IN_MILLIS).withEndAction(() -> listener.onAnimationComplete());
        }
    }
}
