/*
 * Sets a text view's font from an app asset whose path the layout gives in the authtypeface
 * attribute, read once in the constructor. A missing or blank path keeps the default typeface, and
 * a font that fails to load is logged while the view keeps its default.
 */
package com.intuit.spc.authorization.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;

/**
 * A TextView in the font whose asset path the layout gives in authtypeface, as
 * {@link TypeFacedEditText} does for input fields.
 */
public class TypeFacedTextView extends AppCompatTextView {

  public TypeFacedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Skipped in the layout editor's preview, so no asset is read there.
    if (isInEditMode()) {
      return;
    }
    TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AuthTypefacedTextView);
    String typefaceFontAssetPath = values.getString(R.styleable.AuthTypefacedTextView_authtypeface);
    values.recycle();
    if (typefaceFontAssetPath != null && typefaceFontAssetPath.trim().length() > 0) {
      try {
        setTypeface(Typeface.createFromAsset(context.getAssets(), typefaceFontAssetPath));
      } catch (Exception e) {
        Logger.getInstance().logError("Could not apply the font " + typefaceFontAssetPath + " to " + getClass().getName());
      }
    }
  }
}
