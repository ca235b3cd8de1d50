package com.intuit.mobilelib.imagecapture.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Reads one configured look value: "#RRGGBB" / "#AARRGGBB", "@color/name" or "@drawable/name", the
 * names looked up in the app's resources. parse() keeps the result until the next parse().
 */
public class UIConfigValueParser {

    private final Context context;
    private Integer color;
    private Drawable drawable;

    public UIConfigValueParser(Context context) {
        this.context = context;
    }

    public UIConfigValueParser parse(String value) {
        color = null;
        drawable = null;
        if (value == null) {
            return this;
        }
        try {
            if (value.startsWith("#")) {
                color = Color.parseColor(value);
            } else if (value.startsWith("@color/")) {
                int id = resource(value.substring(7), "color");
                color = id == 0 ? null : ContextCompat.getColor(context, id);
            } else if (value.startsWith("@drawable/")) {
                int id = resource(value.substring(10), "drawable");
                drawable = id == 0 ? null : ContextCompat.getDrawable(context, id);
            }
        } catch (RuntimeException e) {
            color = null;
            drawable = null;
        }
        return this;
    }

    private int resource(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public boolean isColor() {
        return color != null;
    }

    public boolean isDrawable() {
        return drawable != null;
    }

    public int getColorID() {
        return color == null ? Color.TRANSPARENT : color;
    }

    /** Sets the colour or drawable as the view's background; false when the value was neither. */
    public boolean configViewBackground(View view) {
        if (color != null) {
            view.setBackgroundColor(color);
            return true;
        }
        if (drawable != null) {
            view.setBackground(drawable);
            return true;
        }
        return false;
    }

    /** Sets the drawable as the image; false when the value was no drawable. */
    public boolean configViewImage(ImageView view) {
        if (drawable == null) {
            return false;
        }
        view.setImageDrawable(drawable);
        return true;
    }
}
