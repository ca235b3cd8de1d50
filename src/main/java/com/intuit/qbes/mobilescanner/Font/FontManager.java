/*
 * Static helpers that each load a typeface from a fixed file in the app's assets with
 * Typeface.createFromAsset. Nothing is cached, so every call builds a new Typeface. Callers that
 * use a font often should keep the result, as ReceivelistAdapter does with the font passed to its
 * constructor.
 */
package com.intuit.qbes.mobilescanner.Font;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {

    public static Typeface getBoldFont(Context c) {
        return Typeface.createFromAsset(c.getAssets(),"AvenirNextforINTUIT-Demi.otf");
    }

    public static Typeface getLightFont(Context c) {
        return Typeface.createFromAsset(c.getAssets(),"AvenirNextforINTUIT-Regular.otf");
    }

    public static Typeface getAvenirBoldFont(Context c) {
        return Typeface.createFromAsset(c.getAssets(),"AvenirNextforINTUIT-Bold.otf");
    }

    public static Typeface getAvenirItalicFont(Context c) {
        return Typeface.createFromAsset(c.getAssets(),"AvenirNextforINTUIT-Italic.otf");
    }

	public static Typeface getAvenirNewBoldFont(Context c) {
		return Typeface.createFromAsset(c.getAssets(), "avenir_next_bold_web.ttf");
	}
}
