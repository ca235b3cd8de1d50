/*
 * An EditText that shows a close icon as its right compound drawable and clears the text when a
 * finger is lifted over that icon. The icon is hidden by setting its alpha to 0 rather than
 * removing it. Its alpha is updated after every text change, and the touch handler reads that
 * alpha to decide whether the icon is showing.
 */
package com.intuit.coreui.uicomponents.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.intuit.coreui.R;

public class ClearableEditText extends androidx.appcompat.widget.AppCompatEditText {

    public ClearableEditText(Context context) {
        super(context);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context ctx) {
        // A single drawable instance is shared by the compound slot, the text watcher and the
        // touch handler, so an alpha change in one place is seen in all three.
        final Drawable background = ContextCompat
                .getDrawable(ctx, R.drawable.ic_close_24dp);
        // Intrinsic bounds make getBounds().width() equal the icon's own width, which the touch
        // hit test relies on.
        this.setCompoundDrawablesWithIntrinsicBounds(null, null, background, null);

        // The super constructor may already have set text from XML, so the icon's visibility is
        // set here before any edit.
        toggleClear(background);

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                toggleClear(background);
            }
        });

        this.setOnTouchListener((v, event) -> {

            EditText et = (EditText) v;

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Is there an X showing?
                if (DrawableCompat.getAlpha(background) > 0) {
                    // Only if they have actually touched the X do we empty the text.
                    if (event.getX() >= (et.getWidth() - et
                            .getCompoundDrawables()[2].getBounds()
                            .width())) {
                        et.setText("");
                    }
                }

                // performClick runs on every finger lift, not only on icon hits, so click handling
                // and accessibility still see the tap.
                performClick();
            }
            // Returning false lets the EditText's own touch handling, such as focus and cursor
            // placement, still run.
            return false;
        });
    }

    private void toggleClear(final Drawable clearDrawable) {
        if (getText().length() > 0) {
            // mutate gives this drawable its own state, so the alpha change doesn't leak to other
            // drawables loaded from the same resource.
            clearDrawable.mutate().setAlpha(255);
        } else {
            clearDrawable.mutate().setAlpha(0);
        }
    }
}
